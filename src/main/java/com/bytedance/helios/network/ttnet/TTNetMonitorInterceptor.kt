/*
 * Wraps each TTNet request in a Retrofit interceptor that reports it to NetworkInvoker under id
 * 400203 before and after it runs. The pre-invoke result can end the call with a ready SsResponse
 * or swap in a modified Request. The event's base fields are then stored on the request metrics as
 * pns_network. After proceed, the response is posted back, and the hook's own overhead, not
 * counting the network call, is reported. HttpResponseException and CronetIOException are first
 * posted as a synthetic error response and then rethrown.
 */
package com.bytedance.helios.network.ttnet

import android.os.SystemClock
import com.bytedance.frameworks.baselib.network.http.cronet.impl.CronetIOException
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException
import com.bytedance.helios.common.utils.LogUtil
import com.bytedance.helios.network.NetworkInvoker
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.util.CostTimeUtil
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.Result
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Request
import com.bytedance.retrofit2.client.Response
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.retrofit2.mime.TypedByteArray
import com.bytedance.ttnet.HttpClient
import kotlin.jvm.internal.Ref

class TTNetMonitorInterceptor(private val callSite: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): SsResponse<*> {
        // Marks the start of the hook's own overhead; time spent inside chain.proceed is never
        // added to recordTime.
        val interceptStartTime = SystemClock.elapsedRealtimeNanos()
        // Running total, in nanoseconds, of pre- and post-invoke work; the cost report and the log
        // lambda read it later.
        val recordTime = Ref.LongRef()
        // preInvoke
        val preInvokeResult = preInvokeOnConnect(chain, callSite)
        // Null when preInvoke returned no event; then no fuse, no modification and no pns_network
        // entry happen.
        val networkEvent = preInvokeResult.returnValue as NetworkApiEvent?
        val handleResult = networkEvent?.baseEvent?.handleResult
        val fuseResult = handleResult?.fuseResult
        // Short-circuit: the request never reaches the chain, no postInvoke is sent and no cost is
        // reported.
        if (preInvokeResult.isIntercept && fuseResult is SsResponse<*>) {
            return fuseResult
        }
        // A Request fuse result replaces the chain's request only when the handler marked it as
        // modified; otherwise the original request proceeds.
        val request = if (handleResult?.isModify == true && fuseResult is Request) {
            fuseResult
        } else {
            chain.request()
        }

        // hook
        val networkInfo = createNetworkInfo(networkEvent)
        // Attached to the request that is actually sent, so a modified request carries it; nothing
        // is set if metrics or bizExtraInfo is null.
        networkInfo?.also {
            request.getMetrics()?.bizExtraInfo?.set("pns_network", it)
        }
        val postInvokeTime = SystemClock.elapsedRealtimeNanos()
        recordTime.element += (postInvokeTime - interceptStartTime)

        var response: SsResponse<*>? = null
        try {
            val originResponse = chain.proceed(request)
            response = originResponse
            val postInvokeTime1 = SystemClock.elapsedRealtimeNanos()
            postInvokeOnConnect(chain, originResponse, networkEvent)
            val postInvokeTime2 = SystemClock.elapsedRealtimeNanos()
            recordTime.element += (postInvokeTime2 - postInvokeTime1)
            // Nanoseconds divided by 1000 give microseconds here, and divided by 1,000,000 give
            // milliseconds below, both truncated: 2,500,000 ns reports 2500 and 2.
            CostTimeUtil.reportCostTime("TTNet_intercept", recordTime.element / 1000)
            NetworkInvoker.networkInvoker.statisticsApiCost(
                400203,
                recordTime.element / 1000_000
            )
            // The message is built inside a lambda, so its formatting is left to LogUtil.
            LogUtil.logcat("Helios:Network-Cost", {
                " \n" + "========================================================(CostTimeline)\n" +
                    "TTNet_intercept(cost = " + recordTime.element / 1000000 + " millisecond)\n" +
                    networkEvent?.url + "\n" + "========================================================"
            }, 2)
            return response!!
        } catch (e: Exception) {
            // Only these two exception types are posted as error responses; every other exception
            // is rethrown without a postInvoke.
            if (e is HttpResponseException || e is CronetIOException) {
                val urlAndStatus = if (e is HttpResponseException) {
                    val url = e.url
                    val statusCode = e.statusCode
                    url to statusCode
                } else if (e is CronetIOException) {
                    val url = e.url
                    val statusCode = e.statusCode
                    url to statusCode
                } else {
                    throw IllegalArgumentException()
                }
                // Report the failed request as an error response before rethrowing
                try {
                    val errorMsg = e.toString()
                    val originalRequest = chain.request()
                    // The exception text becomes a JSON-typed UTF-8 body, so the post hook sees an
                    // error response with the failing URL and status code.
                    val body = TypedByteArray("application/json; charset=utf-8", errorMsg.toByteArray(charset("UTF-8")))
                    val rawResponse = Response(urlAndStatus.first, urlAndStatus.second, errorMsg, originalRequest.headers, body)
                    val errorRes = SsResponse.error(rawResponse.body, rawResponse)

                    postInvokeOnConnect(chain, errorRes, networkEvent)
                    // The catch below catches this throw, along with any failure while building
                    // the error response, so the exception leaves through the outer throw.
                    throw e
                } catch (e2: Exception) {
                    //DO Nothing
                }
            }
            throw e
        }
    }

    /**
     * Copies the event's base fields into a fresh map for the request metrics; returns null when
     * there is no event.
     */
    private fun createNetworkInfo(event: NetworkApiEvent?): Map<String, Any?>? {
        if (event == null) return null
        return mutableMapOf<String, Any?>().apply {
            event.baseEvent.let {
                put("event_type", it.eventType)
                put("event_source", it.eventSource)
                put("user_region", it.userRegion)
                put("current_region", it.currentRegion)
                put("current_page", it.currentPage)
                put("is_background", it.isBackground)
                put("app_scenes", it.appScenes)
                put("uuid", it.uuid)
            }
        }
    }

    /**
     * Gathers hybrid and stack hints from the request's bizExtraInfo, adds the client type and the
     * request, and asks NetworkInvoker whether to fuse or modify the call.
     */
    private fun preInvokeOnConnect(chain: Interceptor.Chain, callSite: String): Result {
        val impactedService = "com.bytedance.retrofit2.intercept.Interceptor"
        val impactedMethod = "intercept"

        val metrics = chain.request().getMetrics()
        val bizExtraInfo = metrics?.bizExtraInfo

        // A missing key, or missing metrics, simply becomes a null entry in extInfo.
        var pnsHybrid = bizExtraInfo?.get("pns_hybrid")
        var isHybrid = bizExtraInfo?.get("is_hybrid")
        var hybridSource = bizExtraInfo?.get("hybrid_channel")
        var originUrl = bizExtraInfo?.get("origin_url")
        var sparkEventId = bizExtraInfo?.get("async_event_id")
        var pnsNetworkStack = bizExtraInfo?.get("pns_network_stack")
        val extInfo = mutableMapOf<String, Any?>().apply {
            put("net_client_type", getNetClientType())
            put("pns_hybrid", pnsHybrid)
            put("pns_network_stack", pnsNetworkStack)
            put("is_hybrid", isHybrid)
            put("hybrid_channel", hybridSource)
            put("origin_url", originUrl)
            put("spark_event_id", sparkEventId)
            // Always the chain's original request, because this very call decides any
            // modification.
            put("request", chain.request())
        }
        return NetworkInvoker.networkInvoker.preInvoke(
            400203,
            impactedService,
            impactedMethod,
            this@TTNetMonitorInterceptor,
            arrayOf(chain),
            "com.bytedance.retrofit2.SsResponse",
            ExtraInfo(false, "", extInfo, callSite)
        )
    }

    /**
     * Reports the outcome, real or synthetic, with the extra info captured at preInvoke, which is
     * null when there was no event.
     */
    private fun postInvokeOnConnect(
        chain: Interceptor.Chain,
        response: SsResponse<*>?,
        networkEvent: NetworkApiEvent?
    ) {
        val impactedService = "com.bytedance.retrofit2.intercept.Interceptor"
        val impactedMethod = "intercept"

        NetworkInvoker.networkInvoker.postInvoke(
            400203,
            impactedService,
            impactedMethod,
            this@TTNetMonitorInterceptor,
            arrayOf(chain, response, networkEvent),
            response,
            networkEvent?.baseEvent?.invokeContext?.extraInfo,
            true
        )
    }

    /**
     * Read on every request, so the label follows the Cronet switch as it stands at that moment.
     */
    private fun getNetClientType(): String {
        return if (HttpClient.isCronetClientEnable()) {
            "TTNet_Cronet"
        } else {
            "TTNet_OkHttp"
        }
    }
}
