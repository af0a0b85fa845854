/*
 * Serializer for NETWORK requests. It copies the body bytes, headers, method and URL into
 * TestNetworkPayload, which Gson writes and reads, and rebuilds that object from the record's
 * payload string. Any of the four values may be null and is kept as it is.
 */
package com.jalnemex.debug.serializer.imp

import com.google.gson.reflect.TypeToken
import com.jalnemex.debug.gson
import com.jalnemex.debug.serializer.BaseSerializer
import com.jalnemex.debug.serializer.ISerializer
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuNetworkRequestPayload

@ServiceImpl(service = [ISerializer::class], singleton = true)
internal class NetworkSerializer :
    BaseSerializer<ITTPOrbuNetworkRequestPayload, NetworkSerializer.TestNetworkPayload>() {

    override fun sandboxPayloadToTestPayload(sandboxPayload: ITTPOrbuNetworkRequestPayload): TestNetworkPayload {
        // Values are stored as the payload returns them, with no copying here.
        return TestNetworkPayload(
            sandboxPayload.data(),
            sandboxPayload.headers(),
            sandboxPayload.method(),
            sandboxPayload.url()
        )
    }

    override fun targetChannel(): Channel {
        return Channel.NETWORK
    }

    override fun stringToTestPayload(string: String): TestNetworkPayload? {
        return try {
            // Gson writes a ByteArray as a JSON array of numbers, so a body of bytes 1 and 2
            // appears as [1,2] and reads back to the same bytes.
            gson.fromJson<TestNetworkPayload>(string, object : TypeToken<TestNetworkPayload>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Plain holder that answers the network interface from its fields, so a rebuilt request can
     * return it as its payload.
     */
    internal class TestNetworkPayload(
        private val data: ByteArray?,
        private val headers: Map<String, List<String>>?,
        private val method: String?,
        private val url: String?
    ) : ITTPOrbuNetworkRequestPayload {
        override fun data(): ByteArray? {
            return data
        }

        override fun headers(): Map<String, List<String>>? {
            return headers
        }

        override fun method(): String? {
            return method
        }

        override fun url(): String? {
            return url
        }

        override fun toString(): String {
            // contentToString prints the bytes, e.g. [1, 2], where the array itself would print
            // only its type and identity hash.
            return "(data=${data?.contentToString()}, headers=$headers, method=$method, url=$url)"
        }

    }

}
