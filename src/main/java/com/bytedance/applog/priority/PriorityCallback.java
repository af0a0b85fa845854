package com.bytedance.applog.priority;

/**
 * What the priority reporter asks of its host: whether the network is up, the common header to
 * send with each batch, and where to report its own failures and statistics.
 */
public interface PriorityCallback {
    boolean isNetworkAvailable();

    /** The header as a JSON object string; null or empty when there is none yet. */
    String getHeaderJson();

    boolean isMonitorEnabled();

    void monitorError(String message, String detail);

    /** Adds count to the named statistic of the reporter. */
    void monitorIncreaseStats(String name, int count);
}
