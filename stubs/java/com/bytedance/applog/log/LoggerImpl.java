/*
 * Stand-in for the event-log SDK's logger (not served by any registry): the process-wide logger.
 */
package com.bytedance.applog.log;

public class LoggerImpl extends AbsLogger {
    private static final LoggerImpl GLOBAL = new LoggerImpl();

    public static LoggerImpl global() {
        return GLOBAL;
    }
}
