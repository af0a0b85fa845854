/*
 * Holds an alias format that joins two values with a hyphen ("a" and "1" give "a-1"), the "EC"
 * algorithm name and KeyProvider's simple class name.
 */
package cyvidor;

import kotlin.jvm.internal.Reflection;

public final class KeyAliasConstants {
    public static final String ALIAS_FORMAT = "%s-%s";
    public static final String EC_ALGORITHM = "EC";

    public static final String getSimpleName() {
        return SIMPLE_NAME;
    }

    public static final String SIMPLE_NAME = Reflection.getOrCreateKotlinClass(KeyProvider.class).getSimpleName();
}
