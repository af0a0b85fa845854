/*
 * Holds one alternative string key for a log id.
 */
package cyvidor;

public final class LogIdConstants {
    public static final String LOG_ID_ALT = "logId1";
}
