/*
 * Holds one relative path string, named as a crash log location.
 */
package cyvidor;

public final class CrashReportPaths {
    public static final String CRASH_LOG_PATH = "npth/crash";
}
