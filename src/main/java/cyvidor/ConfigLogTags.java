/*
 * Caches the simple name of OrbuCodeConfigParser, read once through Kotlin reflection when the
 * class loads, and returns it.
 */
package cyvidor;

import kotlin.jvm.internal.Reflection;

public final class ConfigLogTags {
    public static final String simpleName = Reflection.getOrCreateKotlinClass(OrbuCodeConfigParser.class).getSimpleName();

    public static String getSimpleName3() {
        return simpleName;
    }
}
