/*
 * Merges events that share an aggregated key, per trigger biz, into one parameter map. That map is
 * reported when its timeout fires, when the per-biz cache evicts it, or at once when no positive
 * override_timeout is set. Each call pops the existing map for the key, overwrites the metadata,
 * merges the configured fields and appends the trigger id. It then either stores the map again and
 * restarts its timeout, or reports it. The per-biz caches and timeoutTaskHolder are shared across
 * calls, each guarded by a synchronized block on itself.
 */
package com.bytedance.pumbaa.core.event.actions

import com.bytedance.helios.common.utils.LimitedLinkedMap
import com.bytedance.pns.engine.RuleEngineService
import com.bytedance.pumbaa.common.business.worker.PumbaaWorkerThread
import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.ContextValue
import com.bytedance.pumbaa.core.event.config.FieldScope
import com.bytedance.pumbaa.core.event.config.PumbaaEventConfig
import com.bytedance.pumbaa.core.event.config.PumbaaFieldDefines
import com.bytedance.pumbaa.core.event.decision.BaseAction
import com.bytedance.pumbaa.core.event.decision.DecisionResult
import com.bytedance.pumbaa.core.event.report.EventReporter
import com.bytedance.pumbaa.core.event.signal.DirectValue

import org.json.JSONArray

object AggregatedReportAction : BaseAction() {
    /**
     * Maps trigger biz to a capacity-limited map from aggregated key to the accumulated report
     * parameters.
     */
    private val globalBizCache = mutableMapOf<String, LimitedLinkedMap<String, MutableMap<String, ContextValue>>>();
    /**
     * Holds at most one pending timeout per trigger biz and aggregated key, like the biz caches.
     */
    private val timeoutTaskHolder = mutableMapOf<Pair<String, String>, PumbaaWorkerThread.ScheduleTask>();

    /**
     * Called for an entry pushed out of a full biz cache, so accumulated data is reported rather
     * than lost.
     */
    private fun onRemoveEldestEventParams(key: String, value: MutableMap<String, ContextValue>) {
        value["is_exceed_capacity"] = DirectValue(ContextType.Bool, true);
        synchronized(value) {
            EventReporter.report(value);
        }
    }

    /**
     * Runs on the worker thread when a key sees no new event before its timeout.
     */
    private fun onCacheTimeout(key: String, value: MutableMap<String, ContextValue>) {
        value["is_timeout_report"] = DirectValue(ContextType.Bool, true);
        synchronized(value) {
            EventReporter.report(value);
        }
    }

    private fun getBizCache(biz: String): LimitedLinkedMap<String, MutableMap<String, ContextValue>> {
        // Check-and-create happens under one lock, so two threads cannot install two caches for
        // the same biz.
        val existCache = synchronized(globalBizCache) {
            if (globalBizCache.containsKey(biz)) {
                globalBizCache[biz]!!
            } else {
                // Capacity is read from config only when the cache is first created, so later
                // config changes do not resize an existing cache.
                val aggregatedReportConfig = PumbaaEventConfig.get().getAggregatedReportConfig(biz);
                @Suppress("UNCHECKED_CAST") val item =
                    LimitedLinkedMap<String, MutableMap<String, ContextValue>>(
                        aggregatedReportConfig.maxStorageLimit
                    );
                item.setOnRemoveListener { eldest ->
                    onRemoveEldestEventParams(eldest.key, eldest.value);
                }
                globalBizCache[biz] = item
                item;
            }
        }
        return existCache;
    }

    override fun name(): String {
        return "aggregated_report";
    }

    override fun onExecuteAction(result: DecisionResult): Boolean {
        val event = result.event;
        // The aggregated_key param names an event field, and that field's value becomes the cache
        // key. For example, "method_id" groups events by their tag-set string.
        val aggregatedKey =
            event.query(result.actionConfig.params["aggregated_key"] as String?)?.get() as String?;
        // The "pns-null" string is treated the same as a missing value.
        if (aggregatedKey == null || aggregatedKey == "pns-null") {
            setErrorMsg("value of aggregated_key is null")
            return false;
        }
        val bizCache = getBizCache(event.triggerBiz());
        val aggregatedFields = mutableSetOf<String>();
        // A set, so a field named in several lists is collected once.
        aggregatedFields.addAll(PumbaaEventConfig.get().commonFields)
        (result.actionConfig.params["aggregated_fields"] as? JSONArray)?.let { array ->
            for (i in 0 until array.length()) {
                aggregatedFields.add(array.optString(i))
            }
        }
        (result.actionConfig.params["additional_report_fields"] as? JSONArray)?.let { array ->
            for (i in 0 until array.length()) {
                aggregatedFields.add(array.optString(i))
            }
        }
        // For these fields the first value stored in the aggregate is kept, and later events do
        // not overwrite it.
        val preferExistingFields = mutableSetOf<String>()
        (result.actionConfig.params["prefer_existing_fields"] as? JSONArray)?.let { array ->
            for (i in 0 until array.length()) {
                preferExistingFields.add(array.optString(i))
            }
        }

        // pop removes the entry while it is being merged. The first event for a key starts from an
        // empty map.
        val cachedEventParams = bizCache.pop(aggregatedKey) ?: mutableMapOf();
        synchronized(cachedEventParams) {
            // The metadata is overwritten on every call, so it reflects the latest event.
            cachedEventParams["trigger_id"] = DirectValue(ContextType.String, event.triggerId());
            cachedEventParams["trigger_biz"] =
                DirectValue(ContextType.String, event.triggerBiz());
            cachedEventParams["report_sample"] = DirectValue(ContextType.Double, result.sampleRate);
            cachedEventParams["report_category"] = DirectValue(
                ContextType.String,
                result.actionConfig.params["report_category"]
            );
            cachedEventParams["strategy_id"] = DirectValue(ContextType.String, result.strategyID);
            cachedEventParams["strategy_version"] = DirectValue(
                ContextType.String,
                RuleEngineService.getStrategyVersion().toString()
            );
            aggregatedFields.forEach { field ->
                val fieldDefine = PumbaaFieldDefines.query(event.triggerBiz(), field);
                // Engine-scoped fields take their value from the action params, not from the
                // event.
                if (fieldDefine != null && fieldDefine.scope == FieldScope.Engine) {
                    cachedEventParams[field] =
                        DirectValue(fieldDefine.type, result.actionConfig.params[field])
                } else {
                    // Fields absent from the event keep any earlier value. get() runs now, so lazy
                    // values such as the stack are fixed as of this event.
                    event.contextInfo().query(field)?.let { fieldValue ->
                        if (!preferExistingFields.contains(field) || !cachedEventParams.containsKey(
                                field
                            )
                        ) {
                            cachedEventParams[field] =
                                DirectValue(fieldValue.type(), fieldValue.get())
                        }
                    }
                }
            }
            // The first event creates the id list and later events append to it. Events A, B and C
            // give [A, B, C].
            if (cachedEventParams.containsKey("aggregated_trigger_ids")) {
                val aggregatedTriggerIds =
                    cachedEventParams["aggregated_trigger_ids"] as DirectValue?;
                aggregatedTriggerIds?.let {
                    @Suppress("UNCHECKED_CAST")
                    (it.get() as MutableList<String>).add(event.triggerId())
                }
            } else {
                cachedEventParams["aggregated_trigger_ids"] =
                    DirectValue(
                        ContextType.StringArray,
                        mutableListOf(event.triggerId())
                    )
            }
            // A missing or non-numeric override_timeout gives 0, which means report immediately.
            val timeout = if (result.actionConfig.params["override_timeout"] is Number) {
                (result.actionConfig.params["override_timeout"] as Number).toLong()
            } else {
                0L
            }
            val timeoutKey = event.triggerBiz() to aggregatedKey
            synchronized(timeoutTaskHolder) {
                // Cancelling the earlier task makes each new event restart the countdown, so the
                // timeout is measured from the most recent event.
                timeoutTaskHolder[timeoutKey]?.cancel();
                timeoutTaskHolder.remove(timeoutKey);
                if (timeout > 0) {
                    bizCache[aggregatedKey] = cachedEventParams
                    val task = PumbaaWorkerThread.timeout({
                        // The identity check reports only if the cache still holds this exact map.
                        // If the map was already evicted, and so already reported, nothing is
                        // reported twice.
                        if (bizCache.remove(aggregatedKey) === cachedEventParams) {
                            onCacheTimeout(aggregatedKey, cachedEventParams)
                        }
                    }, timeout);
                    timeoutTaskHolder[timeoutKey] = task;
                } else {
                    // With no timeout the map is reported directly and never put back into the
                    // cache.
                    EventReporter.report(cachedEventParams);
                }
            }
        }
        return true;
    }
}
