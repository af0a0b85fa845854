/*
 * Collects per-request debug details and renders them as one pipe-separated line: a random request
 * id, the channel type, process and thread ids, then a result, payload and error when present. If
 * the instance is built with enabled false, every setter returns early and toString yields an
 * empty string. Callers set the payload and result and append errors, then read the line through
 * toString.
 */
package cyvidor

import android.os.Process
import kotlin.random.Random
import kotlin.random.nextUInt
import ttp.orbu.sdk.TTPOrbuResponse

public class DebugLog(private val enabled: Boolean = false, private val channelType: String) {
    private var payload: RequestContext? = null
    private val values: MutableMap<String, String> =
        if (enabled) {
            mutableMapOf(REQUEST_DEBUG_ID_KEY to generateRequestDebugId().toString())
        } else {
            mutableMapOf()
        }

    fun appendError(error: String) {
        if (!enabled) {
            return
        }

        // The first error is stored as given; each later one is appended after a space, so "a"
        // then "b" leaves "a b".
        values[ERROR_KEY]?.also { values[ERROR_KEY] = "$it $error" } ?: error.also { values[ERROR_KEY] = it }
    }

    fun setPayload(requestContext: Lazy<RequestContext>) {
        if (!enabled) {
            return
        }

        // The Lazy is forced only here, after the enabled check, so a disabled log never builds
        // the request context.
        payload = requestContext.value
    }

    override fun toString(): String {
        if (!enabled) {
            return ""
        }

        val builder = StringBuilder()
        builder.append("|request=${values[REQUEST_DEBUG_ID_KEY]}")
        builder.append("|type=$channelType")
        builder.append("|process=${Process.myPid()}")
        builder.append("|thread=${Process.myTid()}")
        values[RESULT_KEY]?.also { builder.append("|result=$it") }
        // The payload appears through its own toString.
        if (payload != null) builder.append("|payload=$payload")
        values[ERROR_KEY]?.also { builder.append("|error=$it") }

        return builder.toString()
    }

    fun setResult(result: TTPOrbuResponse) {
        if (!enabled) {
            return
        }

        values[RESULT_KEY] = result.toString()
    }

    /**
     * nextUInt's upper bound is exclusive, so ids lie in [1000000000, UInt.MAX_VALUE) and always
     * have ten digits.
     */
    private fun generateRequestDebugId(): UInt = Random.nextUInt(1000000000u, UInt.MAX_VALUE)

    private companion object {
        const val REQUEST_DEBUG_ID_KEY = "requestDebugId"
        const val ERROR_KEY = "error"
        const val RESULT_KEY = "result"
    }
}
