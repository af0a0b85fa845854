package com.bytedance.bpea.net3rd.impl

import com.bytedance.bpea.basics.BPEALogUtil
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.intercept.Interceptor

/**
 * Debug interceptor of third-party requests: logs each request with its data-flow id header and
 * the status it got.
 */
object BPEADebugInterceptor : Interceptor {
    private const val TAG = "BPEA-Net3rd"

    override fun intercept(chain: Interceptor.Chain): SsResponse<*> {
        val request = chain.request()
        val dfid = request.headers.firstOrNull { it.name.equals("x-tt-dataflow-id", true) }?.value
        BPEALogUtil.d(TAG, "request ${request.method} ${request.url} dfid=$dfid")
        val response = chain.proceed(request)
        BPEALogUtil.d(TAG, "response ${response.code()} for ${request.url}")
        return response
    }
}
