/*
 * Log tag holding GeneralConfigParser's simple class name, computed once through Kotlin reflection
 * when this class loads.
 */
package cyvidor;

import kotlin.jvm.internal.Reflection;

public final class GeneralConfigParserLogTag {
    public static final String getTag() {
        return TAG;
    }

    public static final String TAG = Reflection.getOrCreateKotlinClass(GeneralConfigParser.class).getSimpleName();
}
