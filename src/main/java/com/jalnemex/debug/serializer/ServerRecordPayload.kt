/*
 * Envelope for one recorded request: its description, its string metadata and its payload as a
 * JSON string. fromJson reads the envelope back with Gson.
 */
package com.jalnemex.debug.serializer

import com.google.gson.reflect.TypeToken
import com.jalnemex.debug.gson

internal data class ServerRecordPayload(
    val description: String?,
    val metadata: MutableMap<String, String>,
    val payload: String,
) {

    companion object {

        fun fromJson(string: String, addTestCaseFlag: Boolean = true): ServerRecordPayload? {
            // A parse exception, or a null result from Gson, ends in null.
            val serverRecordPayload = try {
                gson.fromJson<ServerRecordPayload>(string, object : TypeToken<ServerRecordPayload>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: return null
            try {
                // By default the metadata is copied into an insertion-ordered map with isTestCase
                // set to "1", replacing any earlier value. For example, {k=v} becomes {k=v,
                // isTestCase=1}. Pass false to get the parsed record unchanged.
                if (addTestCaseFlag) {
                    val hashMap = LinkedHashMap<String, String>()
                    hashMap.putAll(serverRecordPayload.metadata)
                    hashMap["isTestCase"] = "1"
                    return ServerRecordPayload(
                        description = serverRecordPayload.description,
                        metadata = hashMap,
                        payload = serverRecordPayload.payload
                    )
                }
                return serverRecordPayload
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

    }
}
