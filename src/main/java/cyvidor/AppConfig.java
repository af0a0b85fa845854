package cyvidor;

/**
 * Configuration constants for the application.
 */
public final class AppConfig {
    /** Minimum supported protocol version. */
    public static final int MIN_PROTOCOL_VERSION = 1;

    /** Maximum supported protocol version. */
    public static final int MAX_PROTOCOL_VERSION = 2;

    /** Duration for which configuration data is cached. (8 hours) */
    public static final long CONFIG_CACHE_DURATION_MS = 28_800_000L;

    /** Timeout for configuration request. */
    public static final long CONFIG_TIMEOUT_MS = 10_000L;

    /** Maximum number of retries for a failed request. */
    public static final int MAX_RETRY_COUNT = 20;

    /** Key for storing the Public Key Infrastructure key. */
    public static final String PKI_KEY = "pki";

    /** Key for storing adaptive configuration delay. */
    public static final String ADAPTIVE_CONFIG_DELAY_KEY = "adaptiveConfigDelay";

    /** Key for storing crash logs. */
    public static final String CRASH_LOGS_KEY = "crashLogs";

    /** Duration for the retention of logs. (1 week) */
    public static final long LOG_RETENTION_MS = 604_800_000L;
}
