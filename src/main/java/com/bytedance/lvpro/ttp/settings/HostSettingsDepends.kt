/*
 * Each dependency is built once when this object initialises, except the native proxy; executeGet
 * is its only user, turning the reply envelope into a body or an exception.
 */
package com.bytedance.lvpro.ttp.settings

import android.content.Context
import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.lvpro.jni_bridge.NativeProxy
import com.bytedance.lvpro.network.INativeInterfaceProvider
import com.bytedance.lvpro.ttp.AppContext
import com.bytedance.lvpro.ttp.ReportManagerWrapper
import com.bytedance.lvpro.ttp.settings.depends.ILog
import com.bytedance.lvpro.ttp.settings.depends.INetwork
import com.bytedance.lvpro.ttp.settings.depends.ISettingsReport
import com.bytedance.lvpro.ttp.settings.depends.ISettingsUrlProvider
import org.json.JSONObject

/**
 * What the host hands SettingsManager.init: logging through the native log, GETs through the
 * native network stack (its envelope {status_code, message, data} unwrapped), events through the
 * report wrapper, and the settings URL under the API host.
 */
object HostSettingsDepends {

    /**
     * Built on the first executeGet and then reused; lazy's default mode makes that creation
     * thread-safe.
     */
    private val native: INativeInterfaceProvider by lazy { NativeProxy.create(INativeInterfaceProvider::class.java) }

    val log: ILog = object : ILog {
        override fun debug(): Boolean = AppContext.debug
        override fun d(tag: String, msg: String) = ByteInfoLogger.d(tag, msg)
        override fun i(tag: String, text: String) = ByteInfoLogger.i(tag, text)
        override fun v(tag: String, text: String) = ByteInfoLogger.v(tag, text)
        override fun w(tag: String, tr: Throwable) = ByteInfoLogger.w(tag, tr)
        override fun w(tag: String, msg: String) = ByteInfoLogger.w(tag, msg)
        override fun w(tag: String, msg: String, tr: Throwable?) = ByteInfoLogger.w(tag, msg, tr)
        override fun e(tag: String, msg: String) = ByteInfoLogger.e(tag, msg)
        override fun e(tag: String, msg: String, tr: Throwable?) = ByteInfoLogger.e(tag, msg, tr)
        override fun e(tag: String, tr: Throwable) = ByteInfoLogger.e(tag, tr)
    }

    /** Returns the response body; a non-2xx status throws. */
    val network: INetwork = object : INetwork {
        override fun executeGet(url: String): String {
            // A reply that isn't a JSON object makes JSONObject throw JSONException, which reaches
            // the caller.
            val envelope = JSONObject(native.nativeHttpGet(url, emptyMap()))
            // A missing or non-numeric status_code counts as 0 and throws; e.g. 204 passes (204 /
            // 100 = 2), 304 fails (3).
            val status = envelope.optInt("status_code", 0)
            if (status / 100 != 2) {
                throw IllegalStateException("GET $url: $status ${envelope.optString("message")}")
            }
            // A missing data field yields an empty string, and an object in data comes back as its
            // JSON text.
            return envelope.optString("data")
        }
    }

    val report: ISettingsReport = object : ISettingsReport {
        override fun onEvent(eventId: String, paramsMap: Map<String, String>?) {
            // Copies into a HashMap<String, Any?> to match the wrapper's parameter; a null map
            // passes through as null.
            ReportManagerWrapper.onEvent(eventId, paramsMap?.let { HashMap<String, Any?>(it) })
        }
    }

    val urlProvider: ISettingsUrlProvider = object : ISettingsUrlProvider {
        // apiHost is read on every call, so a change to it applies to later requests.
        override fun getRequestUrl(): String = AppContext.apiHost + "/service/settings/v3/"
    }

    fun config(context: Context): SettingsConfig = SettingsConfig(context, urlProvider)
}
