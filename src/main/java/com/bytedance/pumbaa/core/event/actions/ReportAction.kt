/*
 * Sends one report per decision, built from the current event and optionally merged with fields
 * that StashAction stashed earlier. The stash key is the value of an event field named by
 * merge_stash_key. The stash entry is popped, so it feeds at most one report. Each configured
 * field comes from the action params if it is Engine-scoped. Otherwise it comes from the event,
 * falling back to the stash and then to PNS_NULL, except that force_stash_fields skip the event.
 * Fixed metadata is written last.
 */
package com.bytedance.pumbaa.core.event.actions

import com.bytedance.pns.engine.RuleEngineService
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

object ReportAction : BaseAction() {
    override fun name(): String {
        return "report"
    }

    override fun onExecuteAction(result: DecisionResult): Boolean {
        val event = result.event
        val mergeStashKey = result.actionConfig.params["merge_stash_key"] as String?;
        val cachedEventParams: Map<String, ContextValue>
        // A missing or blank merge_stash_key means there is nothing to merge.
        if (mergeStashKey.isNullOrBlank()) {
            cachedEventParams = mapOf();
        } else {
            // merge_stash_key names an event field, and that field's value is what identifies the
            // stash entry.
            val mergeStashKeyValue = event.query(mergeStashKey);
            if (mergeStashKeyValue == null) {
                setErrorMsg("can not found merge_stash_key in event")
                return false;
            } else {
                // The stash map belongs to StashAction and stays null until it is initialized
                // there. Without it, no merge is possible and the action fails.
                if (StashAction.stashedEventFields == null) {
                    setErrorMsg("stash cache not init!");
                    return false;
                } else {
                    synchronized(StashAction.stashedEventFields!!) {
                        val stashedEventFields = StashAction.stashedEventFields!!;
                        val mergeStashKeyValueFlag = mergeStashKeyValue.get();
                        if (mergeStashKeyValueFlag == null) {
                            setErrorMsg("value of merge_stash_key is null!")
                            return false;
                        }
                        // toString is applied to the flag, so for example a Long 42 looks up stash
                        // key "42". pop removes the entry, so a second report cannot reuse it.
                        cachedEventParams =
                            stashedEventFields.pop(mergeStashKeyValueFlag.toString())
                                ?: run {
                                    setErrorMsg("can not found in stashed cache")
                                    return false;
                                };
                    }
                }
            }
        }
        val reportFields = mutableMapOf<String, ContextValue>();
        val fields = mutableSetOf<String>();
        fields.addAll(PumbaaEventConfig.get().commonFields)
        (result.actionConfig.params["fields"] as? JSONArray)?.let { array ->
            for (i in 0 until array.length()) {
                fields.add(array.optString(i))
            }
        }
        (result.actionConfig.params["additional_report_fields"] as? JSONArray)?.let { array ->
            for (i in 0 until array.length()) {
                fields.add(array.optString(i))
            }
        }
        // These fields ignore the event and take their value only from the stash.
        val forceStashFields = mutableSetOf<String>()
        (result.actionConfig.params["force_stash_fields"] as? JSONArray)?.let { array ->
            for (i in 0 until array.length()) {
                forceStashFields.add(array.optString(i))
            }
        }
        fields.forEach { field ->
            val fieldDefine = PumbaaFieldDefines.query(event.triggerBiz(), field);
            // Engine-scoped values come from the action params, as in AggregatedReportAction.
            if (fieldDefine != null && fieldDefine.scope == FieldScope.Engine) {
                reportFields[field] =
                    DirectValue(fieldDefine.type, result.actionConfig.params[field])
            } else {
                if (!forceStashFields.contains(field)) {
                    val fieldValue = event.contextInfo().query(field);
                    if (fieldValue == null) {
                        // Fallback order is event, then stash, then PNS_NULL, so every configured
                        // field appears in the report.
                        reportFields[field] = cachedEventParams[field] ?: DirectValue.PNS_NULL
                    } else {
                        // get() is evaluated now, so the report carries a fixed value rather than
                        // a lazy one.
                        reportFields[field] = DirectValue(fieldValue.type(), fieldValue.get())
                    }
                } else {
                    reportFields[field] = cachedEventParams[field] ?: DirectValue.PNS_NULL
                }
            }
        }
        // Written after the field loop, so these values win over any configured field of the same
        // name.
        reportFields["trigger_id"] = DirectValue(ContextType.String, event.triggerId());
        reportFields["trigger_biz"] = DirectValue(ContextType.String, event.triggerBiz());
        reportFields["report_sample"] = DirectValue(ContextType.Double, result.sampleRate);
        reportFields["report_category"] = DirectValue(
            ContextType.String,
            result.actionConfig.params["report_category"]
        );
        reportFields["strategy_id"] = DirectValue(ContextType.String, result.strategyID);
        reportFields["strategy_version"] =
            DirectValue(ContextType.String, RuleEngineService.getStrategyVersion().toString())
        // true is returned only after the report call has returned.
        EventReporter.report(reportFields);
        return true;
    }
}
