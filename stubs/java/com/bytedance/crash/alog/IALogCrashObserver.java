/*
 * Stand-in for Npth's ALog hook (not served by any registry): asked to write buffered log entries
 * to disk before a crash report lists the log files.
 */
package com.bytedance.crash.alog;

public interface IALogCrashObserver {
    void flushAlogDataToFile();
}
