/*
 * Stand-in for the cloud-message SDK's manager (not served by any registry): server commands
 * arrive here; an "alog" command {"type":"alog","start_time":s,"end_time":s} asks the registered
 * log consumer for the log files of that window (times in seconds) and its result.
 */
package com.monitor.cloudmessage;

import android.content.Context;
import android.util.Log;

import com.monitor.cloudmessage.callback.IAlogConsumer;
import com.monitor.cloudmessage.entity.ConsumerResult;

import org.json.JSONObject;

import java.util.List;

public final class CloudMessageManager {
    private static final String TAG = "CloudMessageManager";
    private static volatile Context sContext;
    private static volatile IAlogConsumer sAlogConsumer;
    private static volatile List<String> sLastFiles;

    private CloudMessageManager() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** Replaces the log consumer; a null consumer is ignored. */
    public static void setAlogConsumerSafely(IAlogConsumer consumer) {
        if (consumer != null) {
            sAlogConsumer = consumer;
        }
    }

    /** Returns whether the command was handled successfully; the files found are kept for the upload. */
    public static boolean handleCommand(JSONObject command) {
        IAlogConsumer consumer = sAlogConsumer;
        if (sContext == null || consumer == null || !"alog".equals(command.optString("type"))) {
            return false;
        }
        try {
            sLastFiles = consumer.handleAlogData(command.optLong("start_time") * 1000,
                    command.optLong("end_time") * 1000, command);
            ConsumerResult result = consumer.getConsumerResult();
            Log.i(TAG, "alog command: " + (result.isSuccess() ? "files " + sLastFiles : result.getErrMsg()));
            return result.isSuccess();
        } catch (Throwable t) {
            Log.e(TAG, "alog consumer failed", t);
            return false;
        }
    }

    /** The log files the last alog command found. */
    public static List<String> getLastAlogFiles() {
        return sLastFiles;
    }
}
