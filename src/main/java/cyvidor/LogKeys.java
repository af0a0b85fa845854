/*
 * Log-id key and value strings, including a preformatted logId=testLogId1 pair.
 */
package cyvidor;

public final class LogKeys {

    public static final String logIdKey = "logId";

    public static final String profilingValue = "profiling";

    public static final String testLogIdParam = "logId=testLogId1";
}
