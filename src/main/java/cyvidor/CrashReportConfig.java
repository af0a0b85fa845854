/*
 * Crash report constants: a plain-text content type, a 64 KiB buffer and the "crash" type label.
 */
package cyvidor;

public final class CrashReportConfig {
    public static final String CONTENT_TYPE = "text/plain";
    public static final int BUFFER_SIZE = 65536;
    public static final String CRASH_TYPE = "crash";
}
