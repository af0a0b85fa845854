package com.evnoza;

import org.json.JSONObject;

/**
 * Service that reports an event with its parameters to the host's event log.
 */
public interface IBTCHApplog {
    void onEvent(String event, JSONObject data);
}
