/*
 * Wraps each OkHttp request in the network invoker's pre and post calls under id 400101. It sends
 * either the chain's request or the edited one that the event's handle result holds, or it returns
 * the stored response without sending. Helios' own time is measured around both calls, leaving out
 * chain.proceed. That time is reported once per request.
 */
package com.bytedance.helios.network.okhttp

import android.os.SystemClock
import com.bytedance.helios.network.NetworkInvoker
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.util.CostTimeUtil
import com.bytedance.helios.statichook.api.ExtraInfo
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Helios' interceptor in an OkHttp client: each request goes through the network invoker (id
 * 400101) before it is sent, which may drop it (the invoker's response is returned instead) or
 * edit it (the edited request is sent), and again with its response.
 */
class OkHttpMonitorInterceptor(private val callSite: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val start = SystemClock.elapsedRealtimeNanos()
        // The original request is stored under "request"; OkHttpService falls back to it when the
        // parameters hold no chain.
        val extraInfo = ExtraInfo(false, "", mutableMapOf<String, Any?>("request" to chain.request()), callSite)
        val preInvokeResult = NetworkInvoker.networkInvoker.preInvoke(
            400101,
            "okhttp3.Interceptor",
            "intercept",
            this,
            arrayOf(chain),
            "okhttp3.Response",
            extraInfo
        )
        val networkEvent = preInvokeResult.returnValue as? NetworkApiEvent
        val handleResult = networkEvent?.baseEvent?.handleResult
        val fuseResult = handleResult?.fuseResult
        // A drop needs both the invoker's intercept flag and a Response in fuseResult;
        // OkHttpService.dropRequest stores such a Response.
        if (preInvokeResult.isIntercept && fuseResult is Response) {
            return fuseResult
        }
        // An edited request is sent only when the result is marked modified and fuseResult is a
        // Request; in every other case the chain's own request goes out.
        val request = if (handleResult?.isModify == true && fuseResult is Request) fuseResult else chain.request()
        // The time spent in chain.proceed is left out of the cost.
        var cost = SystemClock.elapsedRealtimeNanos() - start
        val response = chain.proceed(request)
        val postStart = SystemClock.elapsedRealtimeNanos()
        // The response is the second parameter, which OkHttpService reads on the "after" side. The
        // event's own extraInfo is preferred so the post call sees the same info as the pre call.
        NetworkInvoker.networkInvoker.postInvoke(
            400101,
            "okhttp3.Interceptor",
            "intercept",
            this,
            arrayOf(chain, response, networkEvent),
            response,
            networkEvent?.baseEvent?.invokeContext?.extraInfo ?: extraInfo,
            true
        )
        cost += SystemClock.elapsedRealtimeNanos() - postStart
        // The cost is in nanoseconds; for example, 2,500,000 ns is reported here as 2500 µs and
        // below as 2 ms.
        CostTimeUtil.reportCostTime("OkHttp_intercept", cost / 1000)
        NetworkInvoker.networkInvoker.statisticsApiCost(400101, cost / 1000_000)
        return response
    }
}
