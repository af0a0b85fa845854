/*
 * Carries network content, as a map or JSON object, with its keys, library type and subtype, and a
 * base event; copyEvent derives an independent event for a new invocation.
 */
package com.bytedance.helios.network.api.event

import com.bytedance.helios.api.consumer.BaseEvent
import com.bytedance.helios.api.consumer.OriginalInvokeContext
import org.json.JSONObject

data class NetworkContentEvent(
    override var baseEvent: BaseEvent = BaseEvent(),

    // 内容：可以选择其中的一种
    // HashMap结构的内容，支持 key 任意类型，value 任意类型
    var mapContent: Map<Any, Any>? = null,
    // JSONObject结构的内容
    var jsonObjectContent: JSONObject? = null,

    // 内容中包含的key
    var contentKeys: Set<String> = mutableSetOf(),

    //网络库类型
    var type: String? = null,
    //网络库子类型
    var subType: String? = null

): INetworkEvent{

    fun copyEvent(invokeContext: OriginalInvokeContext): NetworkContentEvent {
        // copy() is shallow, so the copy shares this event's contentKeys and baseEvent until both
        // are replaced below.
        return this.copy().apply {
            this.refreshEvent()
            // 复制基础事件，避免与原事件共用同一个实例
            this.baseEvent = baseEvent.copy()
            this.baseEvent.refreshEvent(invokeContext)
        }
    }

    // 重置内容key
    fun refreshEvent() {
        // Assigning a new set rather than clearing keeps the keys of any event that shared the old
        // set after copy().
        this.contentKeys = mutableSetOf()
    }
}
