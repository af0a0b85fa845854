/*
 * Stand-in for the APM SDK's IALogActiveUploadCallback (com.bytedance.apm.alog, not served by any
 * registry): told whether a log upload succeeded, with the details.
 */
package com.bytedance.apm.alog;

import org.json.JSONObject;

public interface IALogActiveUploadCallback {
    void onCallback(boolean result, JSONObject jsonObject);
}
