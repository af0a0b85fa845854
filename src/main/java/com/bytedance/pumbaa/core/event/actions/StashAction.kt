/*
 * Stashes chosen fields of the current event in a shared, size-bounded map so that a later stash
 * action can merge them. The entry key is the event's value for the "stash_key" param. When
 * "merge_stash_key" is given, the entry stored under that value is popped and extended first. The
 * cache is built lazily under double-checked locking, and every pop and put synchronizes on the
 * cache itself.
 */
package com.bytedance.pumbaa.core.event.actions

import android.util.Log

import com.bytedance.helios.common.utils.LimitedLinkedMap
import com.bytedance.pumbaa.core.event.ContextValue
import com.bytedance.pumbaa.core.event.config.FieldScope
import com.bytedance.pumbaa.core.event.config.PumbaaEventConfig
import com.bytedance.pumbaa.core.event.config.PumbaaFieldDefines
import com.bytedance.pumbaa.core.event.decision.BaseAction
import com.bytedance.pumbaa.core.event.decision.DecisionResult
import com.bytedance.pumbaa.core.event.report.EventReporter
import com.bytedance.pumbaa.core.event.signal.DirectValue

import org.json.JSONArray

object StashAction: BaseAction() {

    /**
     * Volatile so that the double-checked initialisation below shows the finished map to other
     * threads; it maps a stash key value to its stashed fields.
     */
    @Volatile
    internal var stashedEventFields: LimitedLinkedMap<String, MutableMap<String, ContextValue>>? = null

    override fun name(): String = "stash"

    override fun onExecuteAction(result: DecisionResult): Boolean {
        // 获取暂存key
        val stashKey = result.actionConfig.params["stash_key"] as String
        // 获取主流程上下文信息
        val host = result.event
        // 获取主流程上下文信息中的暂存key
        val stashKeyValue = host.query(stashKey)?.get()?.toString()
        // A missing or blank key value fails the action and records an error, so nothing is stored
        // under an empty key.
        if (stashKeyValue.isNullOrBlank()) {
            setErrorMsg("value of stash_key is null or blank!")
            return false
        }
        if (stashedEventFields == null) {
            synchronized(this) {
                if (stashedEventFields == null) {
                    // The capacity comes from stashCacheLimit (200 by default), and the remove
                    // listener logs and reports a limit-reached error.
                    stashedEventFields = LimitedLinkedMap<String, MutableMap<String, ContextValue>>(PumbaaEventConfig.get().stashCacheLimit).apply {
                        onRemoveListener = {
                            Log.e("EventPipeline", "StashAction cache size reach limit!")
                            EventReporter.ensureNotHere("StashAction cache size reach limit!")
                        }
                    }
                }
            }
        }
        // This is non-null here because the block above assigns it before any thread gets past it.
        val stashedFields = stashedEventFields!!
        // 获取子流程暂存合并主流程的key和value(如果需要合并)
        val stashedMap: MutableMap<String, ContextValue> = if (result.actionConfig.params.containsKey("merge_stash_key")) {
            val mergeStashKey = result.actionConfig.params["merge_stash_key"] as String? ?: ""
            // A null query result becomes the string "null" through toString, and that string is
            // used as the lookup key.
            val mergeStashKeyValue = host.contextInfo().query(mergeStashKey)?.get()
            synchronized(stashedFields) {
                // Popping removes the earlier entry, so it is merged only once; if there is no
                // match, the action starts from an empty map.
                stashedFields.pop(mergeStashKeyValue.toString()) ?: mutableMapOf()
            }
        } else {
            mutableMapOf()
        }
        // 获取子流程的暂存字段集
        val fields = mutableSetOf<String>()
        (result.actionConfig.params["fields"] as? JSONArray)?.let {
            // "fields" and "additional_report_fields" go into one set, so a name listed in both is
            // stashed once.
            for (i in 0 until it.length()) {
                fields.add(it.optString(i))
            }
        }
        (result.actionConfig.params["additional_report_fields"] as? JSONArray)?.let {
            for (i in 0 until it.length()) {
                fields.add(it.optString(i))
            }
        }
        // 筛选子流程的暂存字段
        fields.forEach { field ->
            val define = PumbaaFieldDefines.query(host.triggerBiz(), field)
            // Engine-scoped fields take their value from the action params with the defined type;
            // all other fields are copied from the event context and skipped when absent.
            if (define?.scope == FieldScope.Engine) {
                stashedMap[field] = DirectValue(define.type, result.actionConfig.params[field])
            } else {
                host.contextInfo().query(field)?.let {
                    stashedMap[field] = DirectValue(it.type(), it.get())
                }
            }
        }
        // 暂存子流程解析出来的字段集合
        synchronized(stashedFields) {
            // This overwrites any entry already stored under the same key.
            stashedFields[stashKeyValue.toString()] = stashedMap
        }
        return true
    }

}
