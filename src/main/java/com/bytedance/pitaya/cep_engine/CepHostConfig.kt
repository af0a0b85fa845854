/*
 * Host app identity for Monitor, plus the settings JSON sent to native configEngine.
 */
package com.bytedance.pitaya.cep_engine

import org.json.JSONObject

data class CepHostConfig(
    val hostAid: String,
    val did: String,
    val channel: String,
    val appVersion: String,
    val cepSettings: JSONObject
)
