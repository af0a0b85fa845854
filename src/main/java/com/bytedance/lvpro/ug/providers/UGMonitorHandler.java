/*
 * Accepts monitoring events and discards them; no metric, category or extra data is read or
 * forwarded.
 */
package com.bytedance.lvpro.ug.providers;

import com.bytedance.lv.ug.base.IMonitorHandler;

import org.json.JSONObject;

public final class UGMonitorHandler implements IMonitorHandler {
    @Override
    public void monitorEvent(String event, JSONObject metric, JSONObject category, JSONObject extra) {
        // 暂不上报性能监控，保持空实现即可。
    }
}
