/*
 * Forwards every request with a URL to the pumbaa request interceptor, together with its
 * dispatched final URL, its client type and its headers. Requests whose TTNet dispatch fails are
 * dropped. Headers are flattened to one lowercase key and one value each before forwarding.
 */
package com.bytedance.privacy.dispatch.monitor

import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.handler.NetworkEventHandler
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.intercept.NetWorkTypeEnum

internal class PumbaaNonTTPRequestMonitor : NetworkEventHandler {

    private val TAG = "Dispatch_LOG-"

    override fun handleEvent(event: INetworkEvent) {
        if(event !is NetworkApiEvent) {
            return
        }

        if(event.url.isNullOrEmpty()) {
            return
        }

        // 获取本次请求经 tnc 调度后的最终 URL

        val tncDispatchResult = event.getTncFinalUrlResult(event.url!!)
        if(!tncDispatchResult.isSuccess) {
            return
        }

        var networkType: NetWorkTypeEnum = NetWorkTypeEnum.NONE
        // Ids outside the three known clients leave the type as NONE, and the request is still
        // forwarded.
        when(event.baseEvent.invokeContext.id) {
            NETWORK_ID_URLCON -> {networkType = NetWorkTypeEnum.URLCONNECTION}
            NETWORK_ID_OKHTTP -> {networkType = NetWorkTypeEnum.OKHTTP}
            NETWORK_ID_TTNET -> {networkType = NetWorkTypeEnum.TTNET}
        }

        DispatchManager.config?.log?.d(
            TAG,
            "PumbaaRequestNonTTPMonitor handleEvent, networkType = $networkType, tncDispatchResult = $tncDispatchResult, event.getUrl = ${event.url}"
        )

        val headers = mutableMapOf<String, String>()
        // Keys are lowercased and only the last value of each list is kept. If two keys differ
        // only in case, the one iterated later overwrites the earlier one.
        event.headers?.forEach { (key, headerList) ->
            if(!headerList.isNullOrEmpty()) {
                headers[key.lowercase()] = headerList.last()
            }
        }

        // The original URL and the dispatched URL are both passed, so the interceptor sees the
        // request before and after rewriting.
        DispatchManager.requestInterceptDispatcher?.pumbaaRequestInterceptor?.onRequestIntercept(
            null,
            event.url!!,
            tncDispatchResult.tncFinalUrl,
            headers,
            null,
            networkType,
            event
        )
    }

    override fun stage(): Int {
        return 2
    }

    override fun priority(): Int {
        return 0
    }
}
