/*
 * handleEvent first filters on event type, the channel switch and an empty URL. It then maps the
 * monitor's invoke context id to a network type, builds the trace context and the decoded body,
 * and asks TTKOrbu once. Only on a block does it drop the request and set fuse; a request that
 * passes is left as it was.
 */
package com.bytedance.privacy.sandbox.channel.network.interceptor

import android.util.Base64
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.handler.NetworkEventHandler
import com.bytedance.privacy.dispatch.api.intercept.NetWorkTypeEnum
import com.bytedance.privacy.sandbox.SandboxConstants
import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.channel.network.NetworkManager
import com.bytedance.privacy.sandbox.channel.network.helper.NetworkHelper
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.adapter.TTKNetworkRequest
import com.jalnemex.core.adapter.getDescription
import com.jalnemex.core.adapter.getStatusCode
import com.jalnemex.core.adapter.isBlock
import com.jalnemex.core.init.TTKNativeNetworkManager

/**
 * Puts every request the network monitor sees (before the call) through the sandbox SDK's
 * network channel, with its dataflow id and client type; a blocked request is dropped with the
 * SDK's status code. TTNet requests are left to the native guard when that is loaded.
 */
object OrbuSandboxInterceptor : NetworkEventHandler {

    private const val TAG = "Sandbox_LOG-OrbuSandboxInterceptor"

    /**
     * Compared with the event's invoke context id; any other id, or none, yields NONE and the
     * request is still checked.
     */
    private const val NETWORK_ID_URLCON = 400001
    private const val NETWORK_ID_OKHTTP = 400101
    private const val NETWORK_ID_TTNET = 400203

    override fun handleEvent(event: INetworkEvent) {
        if (event !is NetworkApiEvent || !NetworkManager.sandboxNetworkEnable()) {
            return
        }
        val url = event.url
        if (url.isNullOrEmpty()) {
            return
        }
        val networkType = when (event.baseEvent.invokeContext?.id) {
            NETWORK_ID_URLCON -> NetWorkTypeEnum.URLCONNECTION
            NETWORK_ID_OKHTTP -> NetWorkTypeEnum.OKHTTP
            NETWORK_ID_TTNET -> NetWorkTypeEnum.TTNET
            else -> NetWorkTypeEnum.NONE
        }
        // When the native library is not loaded, TTNet requests are checked here like the rest.
        if (networkType == NetWorkTypeEnum.TTNET && TTKNativeNetworkManager.isSoLoaded()) {
            return
        }
        val traceContext = mutableMapOf(SandboxConstants.KEY_NETWORK_TYPE to networkType.name)
        (NetworkHelper.getHeadersValue(event.headers, SandboxConstants.KEY_DATAFLOW_ID) ?: event.dfid)?.let {
            traceContext[SandboxConstants.KEY_DATAFLOW_ID] = it
        }
        // Malformed Base64 makes decode throw; runCatching turns that into a null body instead of
        // aborting the check.
        val body = event.reqBodyBase64?.let { runCatching { Base64.decode(it, Base64.NO_WRAP) }.getOrNull() }
        val response = TTKOrbu.shouldInterceptTTKRequest(
            TTKNetworkRequest(url, event.method, event.headers, body, traceContext)
        )
        if (isBlock(response)) {
            SandboxManager.config?.log?.d(TAG, "block $networkType request ${event.domain}${event.path ?: ""}, code = ${getStatusCode(response)}")
            // An empty description from the SDK is replaced by "sandbox blocked"; the status code
            // is passed on as the SDK gave it.
            event.service?.dropRequest(event, getStatusCode(response), getDescription(response).ifEmpty { "sandbox blocked" })
            event.baseEvent.handleResult.fuse = true
        }
    }

    override fun priority(): Int = 0

    override fun stage(): Int = 1
}
