/*
 * Serializer for WEB_ROUTER requests. It copies the router string, URL and webview runtime into
 * TestWebRouterPayload and reads them back from the record's payload JSON with Gson. All three are
 * nullable strings, copied without change in either direction.
 */
package com.jalnemex.debug.serializer.imp

import com.google.gson.reflect.TypeToken
import com.jalnemex.debug.gson
import com.jalnemex.debug.serializer.BaseSerializer
import com.jalnemex.debug.serializer.ISerializer
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuWebRouterRequestPayload

@ServiceImpl(service = [ISerializer::class], singleton = true)
internal class WebRouterSerializer :
    BaseSerializer<ITTPOrbuWebRouterRequestPayload, WebRouterSerializer.TestWebRouterPayload>() {

    override fun sandboxPayloadToTestPayload(sandboxPayload: ITTPOrbuWebRouterRequestPayload): TestWebRouterPayload {
        // A null from any getter is stored as null and comes back as null after a round trip.
        return TestWebRouterPayload(
            sandboxPayload.routerString(),
            sandboxPayload.url(),
            sandboxPayload.webviewRuntime()
        )
    }

    override fun targetChannel(): Channel {
        return Channel.WEB_ROUTER
    }

    override fun stringToTestPayload(string: String): TestWebRouterPayload? {
        return try {
            // Bad JSON prints the stack trace and returns null, so the base deserialize logs it
            // and returns no request.
            gson.fromJson<TestWebRouterPayload>(string, object : TypeToken<TestWebRouterPayload>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Holder that answers the web router interface from its fields, letting the rebuilt object
     * stand in as the request payload.
     */
    internal class TestWebRouterPayload(
        private val routerString: String?,
        private val url: String?,
        private val webviewRuntime: String?
    ) : ITTPOrbuWebRouterRequestPayload {
        override fun routerString(): String? {
            return routerString
        }

        override fun url(): String? {
            return url
        }

        override fun webviewRuntime(): String? {
            return webviewRuntime
        }

        /**
         * Shows null fields as the word null, since none is quoted.
         */
        override fun toString(): String {
            return "(routerString=$routerString, url=$url, webviewRuntime=$webviewRuntime)"
        }

    }

}
