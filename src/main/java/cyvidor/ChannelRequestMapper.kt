/*
 * Converts an incoming SDK request of any channel into a RequestContext2. toChannelRequest
 * switches on the request's channel, casts the payload to that channel's payload interface and
 * builds the matching Request variant. It wraps that variant with the channel name from
 * channelToString, the caller's start time and the request's whole metadata map. A payload whose
 * type does not match its channel raises RequestPayloadException. The ChannelRequestMapper object
 * forwards to the extension, and the last two functions render dataflow ids in hexadecimal.
 */
package cyvidor

import java.util.Collections

import org.json.JSONException
import org.json.JSONObject

import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuAppToAppRequestPayload
import ttp.orbu.sdk.ITTPOrbuGeckoRequestPayload
import ttp.orbu.sdk.ITTPOrbuLiveAudioRequestPayload
import ttp.orbu.sdk.ITTPOrbuLiveSEIRequestPayload
import ttp.orbu.sdk.ITTPOrbuLiveVideoRequestPayload
import ttp.orbu.sdk.ITTPOrbuNetworkRequestPayload
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.ITTPOrbuRequestPayload
import ttp.orbu.sdk.ITTPOrbuSDKRequestPayload
import ttp.orbu.sdk.ITTPOrbuSettingsRequestPayload
import ttp.orbu.sdk.ITTPOrbuSystemAPIRequestPayload
import ttp.orbu.sdk.ITTPOrbuWebRequestPayload
import ttp.orbu.sdk.ITTPOrbuWebRouterRequestPayload
import ttp.orbu.sdk.requestvalidator.Request

/**
 * Metadata key whose value is parsed into the dataflow id passed to every Request variant below.
 */
private const val DATAFLOW_ID_HEADER = "x-tt-dataflow-id"
private const val PREDEFINED_CHANNEL = "predefined"
private const val NETWORK_CHANNEL = "network"
private const val WEB_CHANNEL = "web"
private const val WEB_ROUTER_CHANNEL = "webrouter"
private const val APP_TO_APP_CHANNEL = "apptoapp"
private const val SETTINGS_CHANNEL = "settings"
private const val SDK_CHANNEL = "sdk"
private const val SYSTEM_API_CHANNEL = "systemAPI"
private const val LIVE_SEI_CHANNEL = "liveSei"
private const val LIVE_VIDEO_CHANNEL = "liveVideo"
private const val LIVE_AUDIO_CHANNEL = "liveAudio"
private const val GECKO_CHANNEL = "gecko"

/**
 * Gives the fixed name stored as the first RequestContext2 argument. The when has one branch per
 * constant and no else, so a new Channel constant fails to compile here until it gets a name.
 */
fun Channel.channelToString(): String =
    when (this) {
        Channel.NETWORK -> NETWORK_CHANNEL
        Channel.WEB -> WEB_CHANNEL
        Channel.WEB_ROUTER -> WEB_ROUTER_CHANNEL
        Channel.APP_TO_APP -> APP_TO_APP_CHANNEL
        Channel.SETTINGS -> SETTINGS_CHANNEL
        Channel.SDK -> SDK_CHANNEL
        Channel.GECKO -> GECKO_CHANNEL
        Channel.SYSTEM_API -> SYSTEM_API_CHANNEL
        Channel.LIVE_VIDEO -> LIVE_VIDEO_CHANNEL
        Channel.LIVE_AUDIO -> LIVE_AUDIO_CHANNEL
        Channel.LIVE_SEI -> LIVE_SEI_CHANNEL
    }

/**
 * startTimeMs is not read or changed, only copied into the result; metadata() is passed whole, so
 * the dataflow header stays in it too.
 */
fun <T : ITTPOrbuRequestPayload> ITTPOrbuRequest<out T>.toChannelRequest(startTimeMs: Long): RequestContext2 {
    // toIntOrNull yields null for a missing header, non-decimal text or a value beyond Int range,
    // so the id becomes null instead of failing the request; "42" gives 42.
    val dataflowId = metadata()[DATAFLOW_ID_HEADER]?.toIntOrNull()

    // Each branch casts with as?, so a payload of the wrong type becomes RequestPayloadException,
    // an IllegalArgumentException, rather than a ClassCastException.
    return when (channel()) {
        // A null URL throws, while null headers become an empty map; method and data go through
        // unchanged.
        Channel.NETWORK -> {
            val payload = payload() as? ITTPOrbuNetworkRequestPayload
                ?: throw RequestPayloadException("Unexpected payload type, ITTPOrbuNetworkRequestPayload was expected")
            RequestContext2(
                channel().channelToString(),
                Request.Http(
                    dataflowId,
                    payload.url() ?: throw RequestPayloadException("URL cannot be null"),
                    payload.method(),
                    payload.data(),
                    payload.headers() ?: Collections.emptyMap()
                ),
                startTimeMs,
                metadata()
            )
        }

        // Same as the network branch except each header value is split on commas and trimmed:
        // "gzip, br" becomes ["gzip", "br"], and a value without commas becomes a one-element
        // list.
        Channel.WEB -> {
            val payload = payload() as? ITTPOrbuWebRequestPayload
                ?: throw RequestPayloadException("Unexpected payload type, ITTPOrbuWebRequestPayload was expected")
            RequestContext2(
                channel().channelToString(),
                Request.Http(
                    dataflowId,
                    payload.url() ?: throw RequestPayloadException("URL cannot be null"),
                    payload.method(),
                    payload.data(),
                    payload.headers()?.mapValues { (_, s) -> s.split(',').map { it.trim() } } ?: Collections.emptyMap()
                ),
                startTimeMs,
                metadata()
            )
        }

        // Unlike the HTTP channels, a missing URL is not an error here: every null field becomes
        // an empty string.
        Channel.WEB_ROUTER -> {
            val payload = payload() as? ITTPOrbuWebRouterRequestPayload
                ?: throw RequestPayloadException("Unexpected payload type, ITTPOrbuWebRouterRequestPayload was expected")
            RequestContext2(
                channel().channelToString(),
                Request.WebRouter(
                    dataflowId,
                    payload.url().orEmpty(),
                    payload.webviewRuntime().orEmpty(),
                    payload.routerString().orEmpty(),
                ),
                startTimeMs,
                metadata()
            )
        }

        // A null target app becomes an empty string and null shared data a new empty JSONObject,
        // so the Request never holds nulls for these.
        Channel.APP_TO_APP -> {
            val payload = payload() as? ITTPOrbuAppToAppRequestPayload
                ?: throw RequestPayloadException("Unexpected payload type, ITTPOrbuAppToAppRequestPayload was expected")
            RequestContext2(
                channel().channelToString(),
                Request.AppToApp(
                    dataflowId,
                    payload.targetAppName().orEmpty(),
                    payload.sharedData() ?: JSONObject(),
                ),
                startTimeMs,
                metadata()
            )
        }

        // The raw settings text is turned into a JSONObject by settingsJson, so the Request always
        // holds an object with a single settingsResponse key.
        Channel.SETTINGS -> {
            val payload = payload() as? ITTPOrbuSettingsRequestPayload
                ?: throw RequestPayloadException("Unexpected payload type, ITTPOrbuSettingsRequestPayload was expected")
            RequestContext2(
                channel().channelToString(),
                Request.Configuration(dataflowId, settingsJson(payload.settingsResponse())),
                startTimeMs,
                metadata()
            )
        }

        // This and the remaining branches pass the payload's values through as returned, with no
        // defaults and no null checks.
        Channel.SDK -> {
            val payload = payload() as? ITTPOrbuSDKRequestPayload
                ?: throw RequestPayloadException("Unexpected payload type, ITTPOrbuSDKRequestPayload was expected")
            RequestContext2(
                channel().channelToString(),
                Request.SDK(
                    dataflowId,
                    payload.sdkDescriptor(),
                    payload.methodName(),
                    payload.params()
                ),
                startTimeMs,
                metadata()
            )
        }

        Channel.GECKO -> {
            val payload = payload() as? ITTPOrbuGeckoRequestPayload
                ?: throw RequestPayloadException("Unexpected payload type, ITTPOrbuGeckoRequestPayload was expected")

            RequestContext2(
                channel().channelToString(),
                Request.Gecko(
                    dataflowId,
                    payload.temporaryPath(),
                    payload.geckoFilePath(),
                    payload.sourceChannel(),
                ),
                startTimeMs,
                metadata()
            )
        }

        Channel.SYSTEM_API -> {
            val payload = payload() as? ITTPOrbuSystemAPIRequestPayload
                ?: throw RequestPayloadException("Unexpected payload type, ITTPOrbuSystemAPIRequestPayload was expected")
            RequestContext2(
                channel().channelToString(),
                Request.SystemAPI(
                    dataflowId,
                    payload.className(),
                    payload.methodName(),
                    payload.params(),
                ),
                startTimeMs,
                metadata()
            )
        }

        Channel.LIVE_VIDEO -> {
            val payload = payload() as? ITTPOrbuLiveVideoRequestPayload
                ?: throw RequestPayloadException("Unexpected payload type, ITTPLiveVideoRequestPayload was expected")

            RequestContext2(
                channel().channelToString(),
                Request.LiveVideo(
                    dataflowId,
                    payload.textureId(),
                    payload.bitmap(),
                ),
                startTimeMs,
                metadata()
            )
        }

        // The five audio values are passed in the order the LiveAudio constructor takes them,
        // after the dataflow id.
        Channel.LIVE_AUDIO -> {
            val payload = payload() as? ITTPOrbuLiveAudioRequestPayload
                ?: throw RequestPayloadException("Unexpected payload type, ITTPOrbuLiveAudioRequestPayload was expected")

            RequestContext2(
                channel().channelToString(),
                Request.LiveAudio(
                    dataflowId,
                    payload.buffer(),
                    payload.samplesPerChannel(),
                    payload.sampleRate(),
                    payload.channel(),
                    payload.timestamp(),
                ),
                startTimeMs,
                metadata()
            )
        }

        Channel.LIVE_SEI -> {
            val payload = payload() as? ITTPOrbuLiveSEIRequestPayload
                ?: throw RequestPayloadException("Unexpected payload type, ITTPLiveSEIRequestPayload was expected")
            RequestContext2(
                channel().channelToString(),
                Request.LiveSEI(
                    dataflowId,
                    payload.seiKey(),
                    payload.seiValue(),
                ),
                startTimeMs,
                metadata()
            )
        }
    }
}

/** Thrown when a request's payload does not fit its channel. */
class RequestPayloadException(message: String) : IllegalArgumentException(message)

/**
 * Splices the response in as the value of an unquoted key, which org.json's lenient parser
 * accepts. JSON text nests as parsed: {"a":1} gives {"settingsResponse":{"a":1}}, and "42" gives
 * the number 42. When the spliced text does not parse, for example a lone "{", the catch stores
 * the raw response as a plain string under the same key instead.
 */
private fun settingsJson(response: String?): JSONObject =
    try {
        JSONObject("{settingsResponse:${response.orEmpty()}}")
    } catch (e: JSONException) {
        JSONObject().put("settingsResponse", response.orEmpty())
    }

/** The mapping above, under the object form some interceptors call. */
object ChannelRequestMapper {
    /**
     * Forwards unchanged, so both entry points give identical results and throw the same
     * exceptions.
     */
    fun <T : ITTPOrbuRequestPayload> toChannelRequest(request: ITTPOrbuRequest<out T>, startTimeMs: Long): RequestContext2 =
        request.toChannelRequest(startTimeMs)
}

/** A dataflow id as it shows in traces: hexadecimal, e.g. "4096" gives "0x1000". */
fun formatDataflowId(dataflowId: String): String = dataflowId.toHexLiteral()

/**
 * Same hexadecimal rendering as formatDataflowId, as an extension on any string.
 */
fun String.hex(): String = toHexLiteral()
