/*
 * Log tag constant holding ConfigSource's simple class name, read through Kotlin reflection.
 */
package cyvidor;

import kotlin.jvm.internal.Reflection;

public final class RepositoryTags {

    public static final String tag = Reflection.getOrCreateKotlinClass(ConfigSource.class).getSimpleName();

    public static final String getTag() {
        return tag;
    }
}
