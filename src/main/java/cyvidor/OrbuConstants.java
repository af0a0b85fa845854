/*
 * Two string constants: the SDK name and a hash name.
 */
package cyvidor;

public final class OrbuConstants {
   public static final String SDK_NAME = "orbuculum";
   public static final String HASH_NAME = "orbuHash";
}
