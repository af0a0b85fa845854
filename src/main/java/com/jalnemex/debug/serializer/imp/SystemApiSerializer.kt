/*
 * Serializer for SYSTEM_API requests. It keeps the class name, method name and params in
 * TestSystemApiPayload and restores it from the payload string with Gson. Names are passed through
 * unchanged, while params are first reduced by filterPrimitiveMap.
 */
package com.jalnemex.debug.serializer.imp

import com.google.gson.reflect.TypeToken
import com.jalnemex.debug.filterPrimitiveMap
import com.jalnemex.debug.gson
import com.jalnemex.debug.serializer.BaseSerializer
import com.jalnemex.debug.serializer.ISerializer
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuSystemAPIRequestPayload

@ServiceImpl(service = [ISerializer::class], singleton = true)
internal class SystemApiSerializer : BaseSerializer<ITTPOrbuSystemAPIRequestPayload, SystemApiSerializer.TestSystemApiPayload>() {

    override fun sandboxPayloadToTestPayload(sandboxPayload: ITTPOrbuSystemAPIRequestPayload): TestSystemApiPayload {
        return TestSystemApiPayload(
            sandboxPayload.className(),
            sandboxPayload.methodName(),
            sandboxPayload.params()?.filterPrimitiveMap()
        )
    }

    override fun targetChannel(): Channel {
        return Channel.SYSTEM_API
    }

    override fun stringToTestPayload(string: String): TestSystemApiPayload? {
        return try {
            // A string Gson cannot read prints the trace and yields null, which makes the base
            // deserialize give up on the record.
            gson.fromJson<TestSystemApiPayload>(string, object : TypeToken<TestSystemApiPayload>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Answers the system API interface from stored fields, so the object Gson builds can serve
     * directly as a request payload.
     */
    internal class TestSystemApiPayload(
        private val className: String,
        private val methodName: String,
        private val params: Map<String, Any?>?
    ) : ITTPOrbuSystemAPIRequestPayload {
        override fun className(): String {
            return className
        }

        override fun methodName(): String {
            return methodName
        }

        override fun params(): Map<String, Any?>? {
            return params
        }

        /**
         * Used in the base deserialize log line to show what was restored.
         */
        override fun toString(): String {
            return "(className='$className', methodName='$methodName', params=$params)"
        }

    }

}
