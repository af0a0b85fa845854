/*
 * Shared helpers for the debug sandbox test code. They convert to and from JSON with Gson,
 * printing any error and returning a fallback. They map Channel values to server integers and
 * back, and read the x-tt-dataflow-id metadata of an ITTPOrbuRequest as hex text or an Int. They
 * turn a JSONObject into a map that can then be cut down to scalar values. The log wrappers write
 * under the single LOG_TAG, and only when SandboxTestManager.enableLog() returns true.
 */
package com.jalnemex.debug

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuRequest

const val IS_TEST_CASE = "isTestCase"

val gson = Gson()

/**
 * Being reified lets the TypeToken keep full generic arguments, so a List<Foo> target yields Foo
 * elements rather than untyped maps; any parse error prints its trace and yields null.
 */
inline fun <reified T> String.fromJson(): T? {
    return try {
        val type = object : TypeToken<T>() {}.type
        gson.fromJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * If Gson throws, the trace is printed and an empty string is returned instead of JSON.
 */
fun Any.toJson(): String {
    try {
        return gson.toJson(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

fun Context.showToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

/**
 * Must stay in step with toChannel: APP_TO_APP goes to 6 and 6 comes back as APP_TO_APP; 5 and 10
 * are used by neither, and any other channel gives -1.
 */
fun Channel.toServerInt(): Int {
    return when (this) {
        Channel.SDK -> 1
        Channel.WEB -> 2
        Channel.WEB_ROUTER -> 3
        Channel.NETWORK -> 4
        Channel.APP_TO_APP -> 6
        Channel.SETTINGS -> 7
        Channel.GECKO -> 8
        Channel.SYSTEM_API -> 9
        Channel.LIVE_SEI -> 11
        Channel.LIVE_AUDIO -> 12
        Channel.LIVE_VIDEO -> 13
        else -> -1
    }
}

/**
 * Inverse of toServerInt; any unmapped number, such as 5, 10 or the -1 fallback, gives null.
 */
fun Int.toChannel(): Channel? {
    return when (this) {
        1 -> Channel.SDK
        2 -> Channel.WEB
        3 -> Channel.WEB_ROUTER
        4 -> Channel.NETWORK
        6 -> Channel.APP_TO_APP
        7 -> Channel.SETTINGS
        8 -> Channel.GECKO
        9 -> Channel.SYSTEM_API
        11 -> Channel.LIVE_SEI
        12 -> Channel.LIVE_AUDIO
        13 -> Channel.LIVE_VIDEO
        else -> null
    }
}

/**
 * The suffix adds three characters, so "abcdef".limitTextLength(3) gives "abc..."; a negative
 * maxLength makes substring throw.
 */
fun String.limitTextLength(maxLength: Int) =
    if (this.length > maxLength) this.substring(0, maxLength) + "..." else this

// Keeps the raw value when it cannot be parsed as a decimal number
val ITTPOrbuRequest<*>.hexDfid: String?
    get() {
        var dfid = this.metadata()["x-tt-dataflow-id"]
        if (dfid != null) {
            try {
                // Decimal to hex, e.g. "255" becomes "ff" and "-255" becomes "-ff".
                dfid = dfid.toInt().toString(16)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return dfid
    }

val ITTPOrbuRequest<*>.intDfid: Int?
    get() {
        // A missing header gives null, as does text that is not a decimal Int or that overflows
        // Int.
        val dfid = this.metadata()["x-tt-dataflow-id"] ?: return null
        return try {
            dfid.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

@Throws(JSONException::class)
fun JSONObject.toMap(): MutableMap<String, Any?> {
    val keys: Iterator<String> = keys()
    val map: MutableMap<String, Any?> = mutableMapOf()
    while (keys.hasNext()) {
        val key = keys.next()
        // Values are kept as JSONObject.get returns them, so nested objects and arrays stay
        // JSONObject and JSONArray and a JSON null stays JSONObject.NULL.
        map[key] = get(key)
    }
    return map
}

fun Map<String, Any?>.filterPrimitiveMap(): Map<String, Any?> {
    // Keeps only scalar values; nulls, nested maps, lists and JSONObject.NULL entries are dropped.
    return this.filterValues {
        it is Number || it is String || it is Boolean || it is Char
    }
}

const val LOG_TAG = "SandboxAutoTest"

@Suppress("NOTHING_TO_INLINE")
inline fun logD(tag: String? = null, content: String) {
    if (SandboxTestManager.enableLog()) {
        // A null tag is printed as "[null]".
        Log.d(LOG_TAG, "[${tag}] $content")
    }
}

@Suppress("NOTHING_TO_INLINE")
inline fun logW(tag: String? = null, content: String, throwable: Throwable? = null) {
    if (SandboxTestManager.enableLog()) {
        // The throwable picks the Log overload, so a stack trace is added only when one is given.
        if (throwable == null) {
            Log.w(LOG_TAG, "[${tag}] $content")
        } else {
            Log.w(LOG_TAG, "[${tag}] $content", throwable)
        }
    }
}

@Suppress("NOTHING_TO_INLINE")
inline fun logE(tag: String? = null, content: String, throwable: Throwable? = null) {
    if (SandboxTestManager.enableLog()) {
        if (throwable == null) {
            Log.e(LOG_TAG, "[${tag}] $content")
        } else {
            Log.e(LOG_TAG, "[${tag}] $content", throwable)
        }
    }
}
