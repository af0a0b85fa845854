/*
 * Holds the keys "extraInfo" and "release" plus a log tag: the simple class name of
 * SandboxManager2, read once through Kotlin reflection when this class loads.
 */
package cyvidor;

import kotlin.jvm.internal.Reflection;

public final class ExtraInfoKeys {
    public static final String EXTRA_INFO = "extraInfo";
    public static final String RELEASE = "release";

    public static final String getTag() {
        return TAG;
    }

    public static final String TAG = Reflection.getOrCreateKotlinClass(SandboxManager2.class).getSimpleName();
}
