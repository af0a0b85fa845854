/*
 * Serializer for SDK requests. It records the method name, params and SDK descriptor in
 * TestSDKPayload and rebuilds that object from the record's payload JSON with Gson.
 */
package com.jalnemex.debug.serializer.imp

import com.google.gson.reflect.TypeToken
import com.jalnemex.debug.filterPrimitiveMap
import com.jalnemex.debug.gson
import com.jalnemex.debug.serializer.BaseSerializer
import com.jalnemex.debug.serializer.ISerializer
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuSDKRequestPayload

@ServiceImpl(service = [ISerializer::class], singleton = true)
internal class SDKSerializer :
    BaseSerializer<ITTPOrbuSDKRequestPayload, SDKSerializer.TestSDKPayload>() {

    override fun sandboxPayloadToTestPayload(sandboxPayload: ITTPOrbuSDKRequestPayload): TestSDKPayload {
        return TestSDKPayload(
            sandboxPayload.methodName(),
            sandboxPayload.params()?.filterPrimitiveMap(),
            sandboxPayload.sdkDescriptor()
        )
    }

    override fun targetChannel(): Channel {
        return Channel.SDK
    }

    override fun stringToTestPayload(string: String): TestSDKPayload? {
        return try {
            // Any parse failure prints the trace and gives null, so the base deserialize logs it
            // and returns no request.
            gson.fromJson<TestSDKPayload>(string, object : TypeToken<TestSDKPayload>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Holder that answers the SDK payload interface from its stored fields, so a rebuilt request
     * can hand it back as its payload.
     */
    internal class TestSDKPayload(
        private val methodName: String,
        private val params: Map<String, Any?>?,
        private val sdkDescriptor: String
    ) : ITTPOrbuSDKRequestPayload {
        override fun methodName(): String {
            return methodName
        }

        override fun params(): Map<String, Any?>? {
            return params
        }

        override fun sdkDescriptor(): String {
            return sdkDescriptor
        }

        /**
         * Both string fields are quoted in the log text, while params uses the map's own string
         * form.
         */
        override fun toString(): String {
            return "(methodName='$methodName', params=$params, sdkDescriptor='$sdkDescriptor')"
        }

    }
}
