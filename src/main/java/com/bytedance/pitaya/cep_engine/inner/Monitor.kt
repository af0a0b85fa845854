package com.bytedance.pitaya.cep_engine.inner

import android.content.Context
import org.json.JSONObject

/**
 * The host's identity that the engine's reports carry: app id, device id, channel and version.
 */
internal object Monitor {
    var context: Context? = null
        private set
    private var common: JSONObject = JSONObject()

    fun init(context: Context, hostAid: String, did: String, channel: String, appVersion: String) {
        this.context = context.applicationContext ?: context
        common = JSONObject().apply {
            put("host_aid", hostAid)
            put("device_id", did)
            put("channel", channel)
            put("app_version", appVersion)
        }
    }

    fun commonParams(): JSONObject = JSONObject(common.toString())
}
