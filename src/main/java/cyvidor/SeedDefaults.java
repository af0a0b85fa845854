/*
 * Default seed version, 1, and the seedId key string.
 */
package cyvidor;

public final class SeedDefaults {

    public static final long defaultVersion = 1L;

    public static final String seedIdKey = "seedId";
}
