/*
 * Implements ILogHandler by passing each level's tag and message unchanged to the ByteInfoLogger
 * call of the same level.
 */
package com.bytedance.lvpro.ug.providers;

import com.bytedance.lv.ug.base.ILogHandler;
import com.bytedance.lvpro.applog.ByteInfoLogger;

/**
 * Sends the UG SDK's log lines to the native log through ByteInfoLogger.
 */
public final class UGLogHandler implements ILogHandler {
    @Override
    public void d(String tag, String msg) {
        ByteInfoLogger.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        ByteInfoLogger.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        ByteInfoLogger.w(tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        ByteInfoLogger.v(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        // A null throwable goes to the two-argument error call, so this handler passes
        // ByteInfoLogger a Throwable only when one exists.
        if (tr == null) {
            ByteInfoLogger.e(tag, msg);
        } else {
            ByteInfoLogger.e(tag, msg, tr);
        }
    }
}
