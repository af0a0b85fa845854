/*
 * Serializer for APP_TO_APP requests. It copies the payload into TestAppToAppPayload, which Gson
 * can write and read, and rebuilds that object from the record's payload JSON. The shared
 * JSONObject is held as its text and parsed again whenever it is asked for.
 */
package com.jalnemex.debug.serializer.imp

import com.google.gson.reflect.TypeToken
import com.jalnemex.debug.gson
import com.jalnemex.debug.serializer.BaseSerializer
import com.jalnemex.debug.serializer.ISerializer
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import org.json.JSONObject
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuAppToAppRequestPayload

@ServiceImpl(service = [ISerializer::class], singleton = true)
internal class App2AppSerializer :
    BaseSerializer<ITTPOrbuAppToAppRequestPayload, App2AppSerializer.TestAppToAppPayload>() {

    override fun sandboxPayloadToTestPayload(sandboxPayload: ITTPOrbuAppToAppRequestPayload): TestAppToAppPayload {
        // The shared data becomes its JSON text, so Gson stores a plain string; a null JSONObject
        // stays null.
        return TestAppToAppPayload(
            sandboxPayload.sharedData()?.toString(),
            sandboxPayload.targetAppName()
        )
    }

    override fun targetChannel(): Channel {
        return Channel.APP_TO_APP
    }

    override fun stringToTestPayload(string: String): TestAppToAppPayload? {
        return try {
            // Malformed JSON prints the stack trace and yields null, which the base deserialize
            // logs and rejects.
            gson.fromJson<TestAppToAppPayload>(string, object : TypeToken<TestAppToAppPayload>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    internal class TestAppToAppPayload(
        private val sharedData: String?,
        private val targetAppName: String?
    ) : ITTPOrbuAppToAppRequestPayload {
        /**
         * Parses on every call, so each call returns a new JSONObject; text that does not parse
         * yields null instead of throwing.
         */
        override fun sharedData(): JSONObject? {
            return try {
                sharedData?.let { JSONObject(it) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        override fun targetAppName(): String? {
            return targetAppName
        }

        override fun toString(): String {
            return "(sharedData=$sharedData, targetAppName=$targetAppName)"
        }

    }

}
