/*
 * Holds a single key string naming the enableOlderVersion setting.
 */
package cyvidor;

public final class VersionCompat {
   public static final String ENABLE_OLDER_VERSION_KEY = "enableOlderVersion";
}
