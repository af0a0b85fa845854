/*
 * Stand-in for the event-log SDK's event stages (not served by any registry): where on its way
 * from the app to the server an event is.
 */
package com.bytedance.applog.monitor.v3;

public enum EventStage {
    RECEIVE, SAVE_DB, PACK, SEND, SEND_SUCCESS, SEND_FAIL, DISCARD
}
