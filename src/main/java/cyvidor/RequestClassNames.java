/*
 * Caches the simple name of ResponseModel, read through Kotlin reflection when the class loads,
 * and returns it.
 */
package cyvidor;

import kotlin.jvm.internal.Reflection;

public final class RequestClassNames {
    public static final String simpleName = Reflection.getOrCreateKotlinClass(ResponseModel.class).getSimpleName();

    public static String getSimpleName4() {
        return simpleName;
    }
}
