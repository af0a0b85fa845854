/*
 * Carries the timing values of one initialization pass plus its version, and splits them into a
 * metrics JSON object holding every cost and a category JSON object holding only the version. Each
 * parse cost covers one kind of input (triggers, strategy lists, strategies, actions, the constant
 * pool, string-to-JSON conversion and conditions) beside a separate total. Nothing here checks
 * that the parts add up to the total. Fields are public and have setters, and both JSON getters
 * read them at call time, building a new object on each call.
 */
package com.bytedance.pns.engine;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InitStatistics {

    public int version;
    /**
     * Sent under the key "cost" by getMetrics, not under a name derived from the field.
     */
    public long totalCost;

    public long parseTriggerCost;
    public long parseStrategyListCost;
    public long parseStrategyCost;
    public long parseActionCost;
    public long parseConstPoolCost;
    public long parseStrToJsonCost;
    public long parseConditionCost;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(long totalCost) {
        this.totalCost = totalCost;
    }

    public long getParseTriggerCost() {
        return parseTriggerCost;
    }

    public void setParseTriggerCost(long parseTriggerCost) {
        this.parseTriggerCost = parseTriggerCost;
    }

    public long getParseStrategyListCost() {
        return parseStrategyListCost;
    }

    public void setParseStrategyListCost(long parseStrategyListCost) {
        this.parseStrategyListCost = parseStrategyListCost;
    }

    public long getParseStrategyCost() {
        return parseStrategyCost;
    }

    public void setParseStrategyCost(long parseStrategyCost) {
        this.parseStrategyCost = parseStrategyCost;
    }

    public long getParseActionCost() {
        return parseActionCost;
    }

    public void setParseActionCost(long parseActionCost) {
        this.parseActionCost = parseActionCost;
    }

    public long getParseConstPoolCost() {
        return parseConstPoolCost;
    }

    public void setParseConstPoolCost(long parseConstPoolCost) {
        this.parseConstPoolCost = parseConstPoolCost;
    }

    public long getParseStrToJsonCost() {
        return parseStrToJsonCost;
    }

    public void setParseStrToJsonCost(long parseStrToJsonCost) {
        this.parseStrToJsonCost = parseStrToJsonCost;
    }

    public long getParseConditionCost() {
        return parseConditionCost;
    }

    public void setParseConditionCost(long parseConditionCost) {
        this.parseConditionCost = parseConditionCost;
    }

    /**
     * All eight values are boxed longs and so never null, which means putOpt writes every key; a
     * cost that was never set shows as 0 rather than being omitted. Keys follow the snake_case
     * form of each field name, except the total, which is "cost".
     */
    public JSONObject getMetrics() {
        JSONObject metricsObj = new JSONObject();
        try {
            metricsObj.putOpt("cost", totalCost);
            metricsObj.putOpt("parse_trigger_cost", parseTriggerCost);
            metricsObj.putOpt("parse_strategy_list_cost", parseStrategyListCost);
            metricsObj.putOpt("parse_strategy_cost", parseStrategyCost);
            metricsObj.putOpt("parse_action_cost", parseActionCost);
            metricsObj.putOpt("parse_const_pool_cost", parseConstPoolCost);
            metricsObj.putOpt("parse_condition_cost", parseConditionCost);
            metricsObj.putOpt("parse_str_to_json_cost", parseStrToJsonCost);

        } catch (JSONException e) {
            // A JSONException is only logged under the InitStatistics tag, and the partly filled
            // object is still returned, so callers always receive a non-null object.
            Log.e("InitStatistics", "getMetrics: ", e);
        }
        return metricsObj;
    }

    public JSONObject getCategory() {
        JSONObject categoryObj = new JSONObject();
        try {
            // Uses put rather than putOpt; for an int the two behave alike here, because the boxed
            // value is never null and the key is always written.
            categoryObj.put("version", version);
        } catch (JSONException e) {
            Log.e("InitStatistics", "getCategory: ", e);
        }
        return categoryObj;
    }

    @Override
    public String toString() {
        // Lists every field under its Java name for logging, not under the JSON keys that
        // getMetrics and getCategory write.
        return "InitStatistics{" +
                "version=" + version +
                ", totalCost=" + totalCost +
                ", parseTriggerCost=" + parseTriggerCost +
                ", parseStrategyListCost=" + parseStrategyListCost +
                ", parseStrategyCost=" + parseStrategyCost +
                ", parseActionCost=" + parseActionCost +
                ", parseConstPoolCost=" + parseConstPoolCost +
                ", parseStrToJsonCost=" + parseStrToJsonCost +
                ", parseConditionCost=" + parseConditionCost +
                '}';
    }
}
