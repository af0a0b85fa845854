/*
 * Holds everything Helios knows about one HTTP request: the request and response parts, the
 * domains it passed through, and the tags later stages attach. When the base event carries an
 * invocation, the constructor asks the client's service to fill the fields. copyEvent builds the
 * event for a later invocation of the same request. It carries over every request and tagging
 * field, then lets the service read the new invocation. Apart from exemptedList, which gets a
 * fresh list, the copy shares the same objects as the original.
 */
package com.bytedance.helios.network.api.event

import android.net.Uri
import com.bytedance.helios.api.consumer.BaseEvent
import com.bytedance.helios.api.consumer.OriginalInvokeContext
import com.bytedance.helios.network.api.service.INetworkClientService
import com.google.gson.JsonElement

/**
 * One HTTP request made through a monitored client: its parts (read by the client's service, which
 * also edits or drops it), the response once there is one, and what Helios learnt about it (origin,
 * dataflow id, exemptions, isolation zone, hybrid source).
 */
class NetworkApiEvent(
    override var baseEvent: BaseEvent = BaseEvent(),
    var service: INetworkClientService? = null,
    sampleRateModel: ShutdownSampleRateModel = ShutdownSampleRateModel()
) : INetworkEvent {
    /**
     * Passed on unchanged to every copy; the model is a data class of vals, so the copy and the
     * original read the same draws.
     */
    var shutdownSampleRateModel: ShutdownSampleRateModel = sampleRateModel

    // request
    var url: String? = null
    var scheme: String? = null
    var domain: String? = null
    var path: String? = null
    var method: String? = null
    /**
     * Multi-valued, like OkHttp's toMultimap: one header or query name maps to all its values in
     * order.
     */
    var headers: Map<String, List<String>>? = null
    var queries: Map<String, List<String>>? = null
    /**
     * One value per cookie name, as parsed from the Cookie header.
     */
    var cookies: Map<String, String>? = null
    var contentType: String? = null
    var contentSubType: String? = null
    var reqBody: String? = null
    var reqBodyStruct: JsonElement? = null
    var reqBodyBase64: String? = null
    var needOperateCookie = false

    // response
    var responseCode: Int? = null
    var resHeaders: Map<String, List<String>>? = null
    var resCookies: Map<String, String>? = null
    var resContentType: String? = null
    var resContentSubType: String? = null
    var resBody: String? = null
    var finalUri: Uri? = null

    // domains
    var originDomain: String? = null
    var tncDomain: String? = null
    /**
     * OkHttpService sets this only when the response's final host differs from domain; for
     * example, with domain "a.com" and final host "b.com" it becomes "b.com".
     */
    var redirectDomain: String? = null
    var domainType: String? = null
    var dynamicCdnDomain: String? = null

    // tagging
    var dfid: String? = null
    var exemptedId: String? = null
    /**
     * copyEvent gives the copy its own list, so exemptions added to one event do not show up on
     * the other.
     */
    var exemptedList: MutableList<String> = mutableListOf()
    var isolationZone: String? = null
    var isolate = false
    /**
     * Read-only view of isolate for callers that should not change it.
     */
    val isIsolate: Boolean
        get() = isolate
    var sparkEventId: String? = null
    var dynamicRequestId: String? = null
    var hybridReason: String? = null
    var hybridOriginUrl: String? = null
    var hybridChannel: String? = null
    var hybridRouterDataflowId: String? = null
    var webviewUrl: String? = null
    var webviewChannel: String? = null
    var bizChannelTrace: Map<String, String>? = null
    var networkStackEvent: NetworkStackEvent? = null
    var agControl = false
    var caughtByNativeRequestInterceptor = false

    /**
     * With no service, or no invocation on the base event, nothing is filled and every field keeps
     * its default until set by hand.
     */
    init {
        if (baseEvent.invokeContext != null) {
            service?.initNetworkApiEvent(this)
        }
    }

    /**
     * The event of the same request for another invocation (the "after" side): what was learnt
     * about the request is kept, the base event starts over with invokeContext, and the service
     * reads the invocation again (the response, when there is one).
     */
    fun copyEvent(invokeContext: OriginalInvokeContext): NetworkApiEvent {
        // The base event is copied before it is refreshed, so the original event's invocation
        // stays as it was.
        val base = baseEvent.copy().apply { refreshEvent(invokeContext) }
        // No service is passed here so that init does not fill the copy before the fields below
        // are copied; otherwise those copies would overwrite what the service reads.
        val copy = NetworkApiEvent(base, null, shutdownSampleRateModel)
        copy.url = url
        copy.scheme = scheme
        copy.domain = domain
        copy.path = path
        copy.method = method
        copy.headers = headers
        copy.queries = queries
        copy.cookies = cookies
        copy.contentType = contentType
        copy.contentSubType = contentSubType
        copy.reqBody = reqBody
        copy.reqBodyStruct = reqBodyStruct
        copy.reqBodyBase64 = reqBodyBase64
        copy.needOperateCookie = needOperateCookie
        copy.originDomain = originDomain
        copy.tncDomain = tncDomain
        copy.redirectDomain = redirectDomain
        copy.domainType = domainType
        copy.dynamicCdnDomain = dynamicCdnDomain
        copy.dfid = dfid
        copy.exemptedId = exemptedId
        copy.exemptedList = exemptedList.toMutableList()
        copy.isolationZone = isolationZone
        copy.isolate = isolate
        copy.sparkEventId = sparkEventId
        copy.dynamicRequestId = dynamicRequestId
        copy.hybridReason = hybridReason
        copy.hybridOriginUrl = hybridOriginUrl
        copy.hybridChannel = hybridChannel
        copy.hybridRouterDataflowId = hybridRouterDataflowId
        copy.webviewUrl = webviewUrl
        copy.webviewChannel = webviewChannel
        copy.bizChannelTrace = bizChannelTrace
        // The stack event is shared, not copied: both events point to the same object.
        copy.networkStackEvent = networkStackEvent
        copy.agControl = agControl
        copy.caughtByNativeRequestInterceptor = caughtByNativeRequestInterceptor
        copy.service = service
        // Runs last so the service's reading of the new invocation wins over the copied fields.
        // For OkHttp's "after" side, this adds the response fields and redirectDomain.
        service?.initNetworkApiEvent(copy)
        return copy
    }

    override fun toString(): String = "NetworkApiEvent($method $url, ${baseEvent})"
}
