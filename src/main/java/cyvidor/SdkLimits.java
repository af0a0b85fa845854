/*
 * Holds a default limit of 1000 and a small limit of 100.
 */
package cyvidor;

public final class SdkLimits {

    public static final int defaultLimit = 1000;

    public static final int smallLimit = 100;

    public static void cancelPending() {
    }

    public static void flushPending() {
    }
}
