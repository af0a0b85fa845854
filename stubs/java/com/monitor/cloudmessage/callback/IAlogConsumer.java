/*
 * Stand-in for the cloud-message SDK's log consumer (not served by any registry): gives the log
 * files of a time window (ms) and then the result of doing so.
 */
package com.monitor.cloudmessage.callback;

import com.monitor.cloudmessage.entity.ConsumerResult;

import org.json.JSONObject;

import java.util.List;

public interface IAlogConsumer {
    List<String> handleAlogData(long startTime, long endTime, JSONObject msg);

    ConsumerResult getConsumerResult();
}
