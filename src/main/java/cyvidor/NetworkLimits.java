/*
 * Network tuning values: 4-second timeouts, 1 to 40 retries, batches of 64 and a 172800-second
 * (48-hour) cache lifetime.
 */
package cyvidor;

public final class NetworkLimits {
    public static final int BATCH_SIZE = 64;
    public static final long CACHE_TTL_SECONDS = 172800;
    public static final int CONNECT_TIMEOUT_SECONDS = 4;
    public static final int MAX_RETRIES = 40;
    public static final int MIN_RETRIES = 1;
    public static final int READ_TIMEOUT_SECONDS = 4;
}
