/*
 * Log tag constant holding SignatureVerifier3's simple class name, read through Kotlin reflection.
 */
package cyvidor;

import kotlin.jvm.internal.Reflection;

public final class SdkTags {

    public static final String tag = Reflection.getOrCreateKotlinClass(SignatureVerifier3.class).getSimpleName();

    public static final String getTag() {
        return tag;
    }
}
