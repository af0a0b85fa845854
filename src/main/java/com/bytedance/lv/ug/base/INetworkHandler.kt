package com.bytedance.lv.ug.base

import org.json.JSONObject

/**
 * Host-provided HTTP transport: the SDK passes a method, API path, JSON body and optional headers,
 * and gets results only through the success or error lambdas.
 */
interface INetworkHandler {

    fun request(
        method: METHOD,
        apiPath: String,
        requestJson: JSONObject,
        onSuccess: (code: JSONObject, data: JSONObject) -> Unit,
        onError: (code: JSONObject, e: Throwable, response: String) -> Unit,
        headers: Map<String, String>? = null
    )

    enum class METHOD(val type: String) {
        POST("POST"),
        GET("GET"),
    }
}
