/*
 * Wraps each kind of host request in a type the SDK accepts. Every class implements
 * ITTKOrbuRequest with a fixed channel, exposes its constructor values through an inner Payload,
 * and hands back a map it was given as its metadata. payload() builds a new Payload on each call,
 * but each one reads the outer request's fields, so all of them see the same values.
 */
package com.jalnemex.core.adapter

import android.net.Uri
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.api.ITTKOrbuRequest
import com.jalnemex.core.api.ITTKOrbuRequestPayload
import com.jalnemex.core.api.ITTKOrbuSystemAPIRequestPayload
import org.json.JSONObject
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuAppToAppRequestPayload
import ttp.orbu.sdk.ITTPOrbuLiveSEIRequestPayload
import ttp.orbu.sdk.ITTPOrbuNetworkRequestPayload
import ttp.orbu.sdk.ITTPOrbuSDKRequestPayload

/** A network request (non-TTNet client or TNC) for the NETWORK channel. */
class TTKNetworkRequest(
    private val url: String?,
    private val method: String?,
    private val headers: Map<String, List<String>>?,
    private val body: ByteArray?,
    private val traceContext: MutableMap<String, String>,
) : ITTKOrbuRequest<TTKNetworkRequest.Payload> {

    /** The kind of domain the URL's host is, as the host's identifier tells. */
    val domainType: String? by lazy {
        // Uri.parse gives a null host for a null or host-less URL, and runCatching turns any
        // thrown exception into null. lazy caches even a null result, so an identifier set after
        // the first read does not change it.
        runCatching { TTKOrbu.identifyDomainType(url?.let { Uri.parse(it).host }) }.getOrNull()
    }

    inner class Payload : ITTKOrbuRequestPayload, ITTPOrbuNetworkRequestPayload {
        override fun url(): String? = url
        override fun method(): String? = method
        override fun headers(): Map<String, List<String>>? = headers
        override fun data(): ByteArray? = body
        /**
         * Used in logs: method "GET" with a null url prints "GET ".
         */
        override fun toString(): String = "${method ?: ""} ${url ?: ""}"
    }

    override fun channel(): Channel = Channel.NETWORK
    /**
     * The mutable trace context is returned by reference, so changes the caller makes later show
     * up in metadata.
     */
    override fun metadata(): Map<String, String> = traceContext
    override fun payload(): Payload = Payload()
    override fun description(): String? = "TTKNetworkRequest"
}

/** Data shared with another app, for the APP_TO_APP channel. */
class TTKAppToAppRequest(
    private val payload: JSONObject,
    private val appId: String,
    private val metadata: Map<String, String>,
) : ITTKOrbuRequest<TTKAppToAppRequest.Payload> {

    inner class Payload : ITTKOrbuRequestPayload, ITTPOrbuAppToAppRequestPayload {
        /**
         * appId is what the SDK sees as the target app name.
         */
        override fun targetAppName(): String? = appId
        override fun sharedData(): JSONObject? = payload
        override fun toString(): String = "$appId $payload"
    }

    override fun channel(): Channel = Channel.APP_TO_APP
    override fun metadata(): Map<String, String> = metadata
    override fun payload(): Payload = Payload()
    override fun description(): String? = "TTKAppToAppRequest"
}

/** One field of a live stream's SEI data, for the LIVE_SEI channel. */
class TTKLiveSEIRequest(
    private val seiKey: String,
    private val seiValue: Any,
    private val metadata: Map<String, String>,
) : ITTKOrbuRequest<TTKLiveSEIRequest.Payload> {

    inner class Payload : ITTKOrbuRequestPayload, ITTPOrbuLiveSEIRequestPayload {
        override fun seiKey(): String = seiKey
        /**
         * Never null here, though the interface allows null.
         */
        override fun seiValue(): Any? = seiValue
        override fun toString(): String = "$seiKey=$seiValue"
    }

    override fun channel(): Channel = Channel.LIVE_SEI
    override fun metadata(): Map<String, String> = metadata
    override fun payload(): Payload = Payload()
    override fun description(): String? = "TTKLiveSEIRequest"
}

/** A guarded system API call, for the SYSTEM_API channel. */
class TTKSystemApiRequest(
    private val className: String,
    private val methodName: String,
    private val params: Map<String, Any?>?,
    private val traceContext: Map<String, String>,
) : ITTKOrbuRequest<TTKSystemApiRequest.Payload> {

    /**
     * ITTKOrbuSystemAPIRequestPayload already extends both ITTKOrbuRequestPayload and the SDK's
     * system API payload.
     */
    inner class Payload : ITTKOrbuSystemAPIRequestPayload {
        override fun className(): String = className
        override fun methodName(): String = methodName
        override fun params(): Map<String, Any?>? = params
        /**
         * With null params the text ends in "null", e.g. "Foo#bar null".
         */
        override fun toString(): String = "$className#$methodName $params"
    }

    override fun channel(): Channel = Channel.SYSTEM_API
    override fun metadata(): Map<String, String> = traceContext
    override fun payload(): Payload = Payload()
    override fun description(): String? = "TTKSystemApiRequest"
}

/** A call into a third-party SDK, for the SDK channel. */
class TTKSDKRequest(
    private val sdkDescriptor: String,
    private val methodName: String,
    private val params: Map<String, Any?>?,
    private val ext: Map<String, String>,
) : ITTKOrbuRequest<TTKSDKRequest.Payload> {

    inner class Payload : ITTKOrbuRequestPayload, ITTPOrbuSDKRequestPayload {
        override fun sdkDescriptor(): String = sdkDescriptor
        override fun methodName(): String = methodName
        override fun params(): Map<String, Any?>? = params
        override fun toString(): String = "$sdkDescriptor#$methodName $params"
    }

    override fun channel(): Channel = Channel.SDK
    /**
     * ext serves as the metadata map.
     */
    override fun metadata(): Map<String, String> = ext
    override fun payload(): Payload = Payload()
    override fun description(): String? = "TTKSDKRequest"
}
