/*
 * Represents one trigger of a privacy method, identified by a trigger id and a trigger biz, with
 * context values that rule actions read by key. The context starts as a copy of the global signal
 * snapshot. Call-site entries are then added, most of them lazy. "stack", "is_cross_stack" and
 * "stack_extra_info" each read the shared "_stack_info" Triple rather than capturing a stack of
 * their own. query() answers "trigger_id" itself and passes every other key to the context.
 */
package com.bytedance.pumbaa.core.event

import android.os.SystemClock

import com.bytedance.bpea.transmit.StackManager
import com.bytedance.helios.common.utils.StackTraceUtils
import com.bytedance.pumbaa.common.business.utils.PumbaaTransmit
import com.bytedance.pumbaa.core.event.signal.CallSiteContextInfo
import com.bytedance.pumbaa.core.event.signal.DirectValue
import com.bytedance.pumbaa.core.event.signal.GlobalSignalCenter
import com.bytedance.pumbaa.core.event.signal.LazyValue

import java.util.UUID

/**
 * 隐私方法触发事件
 */
class PrivacyEvent(private val triggerId: String, private val triggerBiz: String) : BaseEvent {

    /**
     * Holds the signal snapshot plus the call-site entries; it never stores "trigger_id".
     */
    private val contextInfo: CallSiteContextInfo
    /**
     * A random UUID for each instance, separate from the caller-supplied triggerId.
     */
    val id: String = UUID.randomUUID().toString()
    internal val eventCreateTime: Long

    init {
        // toMutableMap builds a new map, so adding call-site entries never alters the map that
        // GlobalSignalCenter returned.
        contextInfo = CallSiteContextInfo(triggerBiz, GlobalSignalCenter.snapshot().toMutableMap())
        eventCreateTime = SystemClock.elapsedRealtimeNanos()
        contextInfo.addCallSiteInfoNoValidate("trigger_biz", DirectValue(ContextType.String, triggerBiz))
        // Yields Triple(stack text, crossed-thread flag, extra info text). The cross-thread stack
        // list is used when it is non-empty. Otherwise a Throwable is created inside the lambda,
        // so the stack is that of the thread and point where the value is read, not where the
        // event was built.
        contextInfo.addCallSiteInfoNoValidate("_stack_info",
            LazyValue(ContextType.Any) {
                val crossThreadStackInfo = StackManager.getCrossThreadStackInfo(true)
                val list = crossThreadStackInfo.stackList
                val extraInfo = crossThreadStackInfo.extraInfo.toString()
                val containCrossStack = crossThreadStackInfo.containCrossStack
                if (list != null && list.isNotEmpty()) {
                    Triple(StackTraceUtils.getMultiStack(list), containCrossStack, extraInfo)
                } else {
                    Triple(StackTraceUtils.getStack(Throwable()), containCrossStack, extraInfo)
                }
            })
        contextInfo.addCallSiteInfoNoValidate("stack", LazyValue(ContextType.String) {
            // If "_stack_info" is missing or is not a Triple, a fresh stack is captured instead.
            val triple = contextInfo.query("_stack_info")?.get();
            if (triple is Triple<*, *, *>) {
                triple.first as String
            } else {
                StackTraceUtils.getStack(Throwable());
            }
        })
        contextInfo.addCallSiteInfoNoValidate("is_cross_stack", LazyValue(ContextType.Bool) {
            val triple = contextInfo.query("_stack_info")?.get();
            if (triple is Triple<*, *, *>) {
                triple.second as Boolean
            } else {
                false;
            }
        })
        contextInfo.addCallSiteInfoNoValidate("stack_extra_info", LazyValue(ContextType.String) {
            val triple = contextInfo.query("_stack_info")?.get();
            if (triple is Triple<*, *, *>) {
                // A non-String third element becomes "".
                triple.third as? String ?: "";
            } else {
                "";
            }
        })
        contextInfo.addCallSiteInfoNoValidate(
            "method_id",
            LazyValue(ContextType.String) {
                // toSet drops duplicate tags before they are formatted as text.
                PumbaaTransmit.getTagList().toSet().toString()
            }
        )
    }

    override fun triggerId(): String {
        return triggerId
    }

    override fun triggerBiz(): String {
        return triggerBiz
    }

    /**
     * Unlike the init block, this goes through the validating add.
     */
    fun addCallSiteInfo(key: String, value: ContextValue) {
        contextInfo.addCallSiteInfo(key, value)
    }

    override fun contextInfo(): IContextInfo {
        return contextInfo
    }

    fun query(key: String?): ContextValue? {
        // A null key, for example from a missing config param, yields null and not an exception.
        if (key == null) {
            return null;
        }
        return if (key == "trigger_id") {
            DirectValue(ContextType.String, triggerId)
        } else {
            contextInfo().query(key)
        }
    }

    override fun toString(): String {
        return "($triggerId,$triggerBiz)$contextInfo"
    }
}
