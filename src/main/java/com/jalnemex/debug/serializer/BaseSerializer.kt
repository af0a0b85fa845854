/*
 * Turns a request of one channel into a JSON record string and back. serialize casts the payload
 * to T and lets the subclass copy it into K. It then wraps the description, a metadata copy and
 * K's JSON in a ServerRecordPayload, which is itself written as JSON. deserialize parses that
 * record and hands the inner payload string to stringToTestPayload. It wraps the result in a
 * request whose channel is targetChannel. Subclasses supply only those two conversions and
 * targetChannel.
 */
package com.jalnemex.debug.serializer

import com.jalnemex.debug.logD
import com.jalnemex.debug.logW
import com.jalnemex.debug.toJson
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.ITTPOrbuRequestPayload

internal abstract class BaseSerializer<T : ITTPOrbuRequestPayload, K : T> :
    ISerializer {

    override fun serialize(request: ITTPOrbuRequest<out ITTPOrbuRequestPayload>): String? {
        val sandboxPayload = request.payload() as? T
        // When the cast yields null, the payload is logged and nothing is written.
        if (sandboxPayload == null) {
            logW("serialize", "sandbox payload is null : ${request.payload()}")
            return null
        }
        //转化成测试不与SDK依赖的类型
        val testPayload = sandboxPayloadToTestPayload(sandboxPayload)
        //结构化Playload
        val serverRecordPayload = ServerRecordPayload(
            description = request.description(),
            metadata = request.metadata().toMutableMap(),
            payload = testPayload.toJson()
        )
        // The payload sits inside the record as a JSON string, not as a nested object.
        return serverRecordPayload.toJson()
    }

    override fun deserialize(jsonString: String): ITTPOrbuRequest<ITTPOrbuRequestPayload>? {
        //结构化数据
        val serverRecordPayload = ServerRecordPayload.fromJson(jsonString)
        if (serverRecordPayload == null) {
            logW("deserialize", "serverRecordPayload is null")
            return null
        }
        //解析Payload
        val payloadHolder = stringToTestPayload(serverRecordPayload.payload)
        if (payloadHolder == null) {
            logW("deserialize", "payloadHolder is null")
            return null
        }
        // The channel comes from this serializer, not from the JSON, so the caller must use the
        // serializer for the record's channel.
        val request = object : ITTPOrbuRequest<ITTPOrbuRequestPayload> {
            override fun channel(): Channel {
                return targetChannel()
            }

            override fun description(): String? {
                return serverRecordPayload.description
            }

            override fun metadata(): MutableMap<String, String> {
                return serverRecordPayload.metadata
            }

            override fun payload(): ITTPOrbuRequestPayload {
                return payloadHolder
            }

        }
        logD(
            "deserialize",
            "success! origin text:$jsonString \n deserialize result: channel=${request.channel()}  description=${request.description()}  metadata=${request.metadata()} payload=$payloadHolder"
        )
        return request
    }

    /**
     * 转化成可序列化的Payload对象
     */
    abstract fun sandboxPayloadToTestPayload(sandboxPayload: T): K

    /**
     * 将String转成Payload对象
     */
    abstract fun stringToTestPayload(string: String): K?

}
