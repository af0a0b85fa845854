/*
 * Describes a request that only TTNet's native callback reported, and turns it into a
 * "pns_network" APM event. The constructor stamps the event source and type onto the base event.
 * domain prefers the domain after TNC over the origin one. Every category with no value is
 * reported as "pns-null" instead of being left out.
 */
package com.bytedance.helios.network.api.event

import com.bytedance.helios.api.consumer.ApmEvent
import com.bytedance.helios.api.consumer.BaseEvent

/**
 * A request seen only by TTNet's native request callback (no Java event came with it).
 */
class NetworkCppEvent(
    val originDomain: String,
    val tncDomainAfterTnc: String,
    val dataflowId: String?,
    val path: String?,
    val eventSource: String?,
    val eventSystematism: String,
    val isSandbox: Boolean?,
    val sandboxStatus: String?,
    val hybridOriginUrl: String?,
    val hybridOriginDomain: String?,
    val hybridChannel: String?,
    override var baseEvent: BaseEvent = BaseEvent()
) : INetworkEvent {
    /**
     * An empty TNC domain falls back to the origin one; for example, tncDomainAfterTnc "" and
     * originDomain "a.com" give "a.com".
     */
    val domain: String
        get() = tncDomainAfterTnc.ifEmpty { originDomain }

    init {
        // The fallback "native" keeps the event_source category from being null.
        baseEvent.eventSource = eventSource ?: "native"
        baseEvent.eventType = eventSystematism
    }

    fun createApmEvent(): ApmEvent = ApmEvent("pns_network").apply {
        addCategory("domain", originDomain.ifEmpty { "pns-null" })
        addCategory("domain_after_tnc", domain.ifEmpty { "pns-null" })
        addCategory("dfid", dataflowId ?: "pns-null")
        addCategory("event_source", baseEvent.eventSource)
        addCategory("event_type", eventSystematism)
        // The nullable flag has three outcomes: true gives "1", false gives "0", and null gives
        // "pns-null".
        addCategory("is_in_sandbox_region", when (isSandbox) { true -> "1"; false -> "0"; else -> "pns-null" })
        addCategory("sandbox_state", sandboxStatus ?: "pns-null")
        addCategory("hybrid_channel", hybridChannel ?: "pns-null")
        addCategory("hybrid_origin_url_domain", hybridOriginDomain ?: "pns-null")
        // Unlike the other entries, this extra is passed as it is, so it may be null.
        addExtra("hybrid_origin_url", hybridOriginUrl)
        addExtra("path", path ?: "pns-null")
    }
}
