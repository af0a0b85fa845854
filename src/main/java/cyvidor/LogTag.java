/*
 * Exposes the simple Kotlin class name of ItemRepository as a tag computed once.
 */
package cyvidor;

import kotlin.jvm.internal.Reflection;

public final class LogTag {
    public static final String TAG = Reflection.getOrCreateKotlinClass(ItemRepository.class).getSimpleName();

    public static final String getTag() {
        return TAG;
    }
}
