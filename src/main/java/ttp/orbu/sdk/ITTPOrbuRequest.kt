/*
 * Defines what an interceptor receives: a request tagged with a Channel, with string metadata, one
 * payload and an optional description. Every payload interface extends the empty
 * ITTPOrbuRequestPayload and exposes only the fields of its kind of traffic. Because T is declared
 * out, a request typed with a specific payload, such as network, can be passed wherever a request
 * of the base payload type is expected.
 */
package ttp.orbu.sdk

import android.graphics.Bitmap
import org.json.JSONObject

/**
 * A request handed to an interceptor: its channel, its metadata (the dataflow id under
 * "x-tt-dataflow-id", in decimal) and the channel's payload.
 */
interface ITTPOrbuRequest<out T : ITTPOrbuRequestPayload> {
    fun channel(): Channel

    fun metadata(): Map<String, String>

    fun payload(): T

    fun description(): String?
}

interface ITTPOrbuRequestPayload

typealias ITTPOrbuRequestPayloadBase = ITTPOrbuRequestPayload

/**
 * Header values are lists here, so one name can carry several values; the web payload below keeps
 * a single String per name.
 */
interface ITTPOrbuNetworkRequestPayload : ITTPOrbuRequestPayload {
    fun url(): String?
    fun method(): String?
    fun headers(): Map<String, List<String>>?
    fun data(): ByteArray?
}

interface ITTPOrbuWebRequestPayload : ITTPOrbuRequestPayload {
    fun url(): String?
    fun method(): String?
    fun headers(): Map<String, String>?
    fun data(): ByteArray?
}

interface ITTPOrbuWebRouterRequestPayload : ITTPOrbuRequestPayload {
    fun url(): String?
    fun webviewRuntime(): String?
    fun routerString(): String?
}

interface ITTPOrbuAppToAppRequestPayload : ITTPOrbuRequestPayload {
    fun targetAppName(): String?
    fun sharedData(): JSONObject?
}

interface ITTPOrbuSettingsRequestPayload : ITTPOrbuRequestPayload {
    fun settingsResponse(): String?
}

interface ITTPOrbuSDKRequestPayload : ITTPOrbuRequestPayload {
    fun sdkDescriptor(): String
    fun methodName(): String
    fun params(): Map<String, Any?>?
}

interface ITTPOrbuSystemAPIRequestPayload : ITTPOrbuRequestPayload {
    fun className(): String
    fun methodName(): String
    fun params(): Map<String, Any?>?
}

interface ITTPOrbuGeckoRequestPayload : ITTPOrbuRequestPayload {
    fun temporaryPath(): String?
    fun geckoFilePath(): String?
    fun sourceChannel(): String?
}

interface ITTPOrbuLiveVideoRequestPayload : ITTPOrbuRequestPayload {
    fun textureId(): Int
    fun bitmap(): Bitmap?
}

/**
 * This channel() returns an Int, while ITTPOrbuRequest.channel() returns Channel with the same
 * empty parameter list, so one class cannot implement both interfaces.
 */
interface ITTPOrbuLiveAudioRequestPayload : ITTPOrbuRequestPayload {
    fun buffer(): java.nio.Buffer
    fun samplesPerChannel(): Int
    fun sampleRate(): Int
    fun channel(): Int
    fun timestamp(): Long
}

interface ITTPOrbuLiveSEIRequestPayload : ITTPOrbuRequestPayload {
    fun seiKey(): String
    fun seiValue(): Any?
}
