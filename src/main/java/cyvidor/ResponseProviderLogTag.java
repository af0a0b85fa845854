/*
 * Log tag holding ResponseProvider's simple class name, taken once through Kotlin reflection when
 * this class loads.
 */
package cyvidor;

import kotlin.jvm.internal.Reflection;

public final class ResponseProviderLogTag {
    public static final String getTag() {
        return TAG;
    }

    public static final String TAG = Reflection.getOrCreateKotlinClass(ResponseProvider.class).getSimpleName();
}
