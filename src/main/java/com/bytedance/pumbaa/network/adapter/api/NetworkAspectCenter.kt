package com.bytedance.pumbaa.network.adapter.api

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each request ("traffic") of every client (OkHttp, UrlConnection, TTNet, sandbox) to the
 * registered handlers. A handler that drops the request wins; otherwise the first change asked for
 * is returned.
 */
object NetworkAspectCenter {
    private const val TAG = "NetworkAspectCenter"
    private val handlers = CopyOnWriteArrayList<NetworkHandler>()

    @JvmStatic
    fun registerHandler(handler: NetworkHandler) {
        if (handlers.none { it.name() == handler.name() }) {
            handlers.add(handler)
        }
    }

    @JvmStatic
    fun sendTraffic(networkInfo: MutableMap<String, Any?>, featureInfo: MutableMap<String, Any?>, type: String): NetworkAspectAction? {
        networkInfo.putIfAbsent("network_type", type)
        var modify: NetworkAspectAction? = null
        for (handler in handlers) {
            val action = try {
                handler.onTraffic(networkInfo, featureInfo)
            } catch (t: Throwable) {
                Log.e(TAG, "${handler.name()} failed on $type traffic", t)
                null
            }
            if (action is NetworkFuseAction) {
                return action
            }
            if (modify == null) {
                modify = action
            }
        }
        return modify
    }
}
