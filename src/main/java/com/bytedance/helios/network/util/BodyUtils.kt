package com.bytedance.helios.network.util

import android.util.Base64
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.google.gson.JsonParser

/**
 * Puts a request body into its event (text, Base64 and, for JSON, its structure) when the settings
 * ask for bodies to be parsed and the content type is a readable one.
 */
object BodyUtils {
    fun fillRequestBody(event: NetworkApiEvent, contentType: String?, read: () -> ByteArray?) {
        if (NetworkComponent.settings?.networkConfig?.parseBody != true || !HttpUtils.matchContentType(contentType)) return
        val bytes = runCatching(read).getOrNull() ?: return
        val text = String(bytes, Charsets.UTF_8)
        event.reqBody = text
        event.reqBodyBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        event.reqBodyStruct = runCatching { JsonParser.parseString(text) }.getOrNull()?.takeIf { it.isJsonObject || it.isJsonArray }
    }
}
