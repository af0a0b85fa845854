/*
 * Stand-in for the event-log SDK's logger base (not served by any registry): messages to logcat,
 * tagged by a name or a list of names; a message given as a function is only built when it is written.
 */
package com.bytedance.applog.log;

import android.util.Log;

import java.util.List;

import kotlin.jvm.functions.Function0;

public abstract class AbsLogger {
    private static final String PREFIX = "AppLog-";

    public void debug(List<String> tags, String message) {
        Log.d(tag(tags), message);
    }

    public void info(String tag, Function0<String> message) {
        Log.i(PREFIX + tag, message.invoke());
    }

    public void warn(List<String> tags, String message) {
        Log.w(tag(tags), message);
    }

    public void warn(List<String> tags, String message, Throwable t) {
        Log.w(tag(tags), message, t);
    }

    public void err(String tag, Throwable t, Function0<String> message) {
        Log.e(PREFIX + tag, message.invoke(), t);
    }

    /** A message's tags ("module", "class") joined into one logcat tag. */
    private static String tag(List<String> tags) {
        return PREFIX + (tags == null ? "" : String.join("-", tags));
    }
}
