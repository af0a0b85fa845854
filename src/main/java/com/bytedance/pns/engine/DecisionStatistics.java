/*
 * Carries the identifiers and timing values of one decision and splits them into two separate JSON
 * objects: getMetrics holds the five cost values and getCategory holds the strategy list id,
 * trigger id, sync flag and version. Fields are public and also have setters, so values can be
 * filled in either way before either getter is called. Both getters read the current field values
 * at call time and build a fresh object each time, so later changes to the fields show up in the
 * next call.
 */
package com.bytedance.pns.engine;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DecisionStatistics {

    public String strategyListId;
    public String triggerId;
    /**
     * Starts as true, so getCategory reports is_sync as true unless setSync(false) or a direct
     * write changes it.
     */
    public boolean isSync = true;
    public int version;

    public long strategySelectCostTime;
    public long strategyExecuteCostTime;
    public long jniCostTime;
    public long coreCostTime;
    public long totalCostTime;

    public String getStrategyListId() {
        return strategyListId;
    }

    public void setStrategyListId(String strategyListId) {
        this.strategyListId = strategyListId;
    }

    public String getTriggerId() {
        return triggerId;
    }

    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getStrategySelectCostTime() {
        return strategySelectCostTime;
    }

    public void setStrategySelectCostTime(long strategySelectCostTime) {
        this.strategySelectCostTime = strategySelectCostTime;
    }

    public long getStrategyExecuteCostTime() {
        return strategyExecuteCostTime;
    }

    public void setStrategyExecuteCostTime(long strategyExecuteCostTime) {
        this.strategyExecuteCostTime = strategyExecuteCostTime;
    }

    public long getJniCostTime() {
        return jniCostTime;
    }

    public void setJniCostTime(long jniCostTime) {
        this.jniCostTime = jniCostTime;
    }

    public long getCoreCostTime() {
        return coreCostTime;
    }

    public void setCoreCostTime(long coreCostTime) {
        this.coreCostTime = coreCostTime;
    }

    public long getTotalCostTime() {
        return totalCostTime;
    }

    public void setTotalCostTime(long totalCostTime) {
        this.totalCostTime = totalCostTime;
    }

    /**
     * Keys do not all match field names: jniCostTime goes out as "adapter_cost" and totalCostTime
     * as "cost", so anything reading this JSON must use the keys written here. Each long is boxed
     * to a non-null value, so putOpt never skips one, and a cost that was never set appears as 0.
     */
    public JSONObject getMetrics() {
        JSONObject metricsObj = new JSONObject();
        try {
            metricsObj.putOpt("strategy_select_cost", strategySelectCostTime);
            metricsObj.putOpt("strategy_exec_cost", strategyExecuteCostTime);
            metricsObj.putOpt("adapter_cost", jniCostTime);
            metricsObj.putOpt("core_cost", coreCostTime);
            metricsObj.putOpt("cost", totalCostTime);

        } catch (JSONException e) {
            // On a JSONException the error is only logged and the object built so far is returned,
            // so the caller always gets a non-null object.
            Log.e("DecisionStatistics", "getMetrics: ", e);
        }
        return metricsObj;
    }

    public JSONObject getCategory() {
        JSONObject categoryObj = new JSONObject();
        try {
            // putOpt skips a null value, so when strategyListId or triggerId was never set the key
            // is left out of the result entirely rather than holding null; the boolean and int are
            // always written.
            categoryObj.putOpt("hit_strategy_list_id", strategyListId);
            categoryObj.putOpt("trigger_id", triggerId);
            categoryObj.putOpt("is_sync", isSync);
            categoryObj.putOpt("version", version);
        } catch (JSONException e) {
            Log.e("DecisionStatistics", "getCategory: ", e);
        }
        return categoryObj;
    }

    /**
     * Lists every field under its Java name, not under the JSON keys used by getMetrics and
     * getCategory.
     */
    @Override
    public String toString() {
        return "DecisionStatistics{" +
                "strategyListId='" + strategyListId + '\'' +
                ", triggerId='" + triggerId + '\'' +
                ", isSync=" + isSync +
                ", version=" + version +
                ", strategySelectCostTime=" + strategySelectCostTime +
                ", strategyExecuteCostTime=" + strategyExecuteCostTime +
                ", jniCostTime=" + jniCostTime +
                ", coreCostTime=" + coreCostTime +
                ", totalCostTime=" + totalCostTime +
                '}';
    }
}
