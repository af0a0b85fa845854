/*
 * Runs one request through the client's interceptors. Each execute() builds a fresh list and
 * starts a RealInterceptorChain at index 0 with the original request. Instances are created only
 * through newRealCall.
 */
package com.bytedance.tpsw.core.internal

import com.bytedance.tpsw.core.Interceptor
import com.bytedance.tpsw.core.SDKCallRequest
import com.bytedance.tpsw.core.SDKCallResponse

internal class RealCall private constructor(
    private val client: SDKCallClient,
    private val originalReq: SDKCallRequest,
) : Call {
    override fun request(): SDKCallRequest {
        return originalReq
    }

    override fun execute(): SDKCallResponse? {
        val interceptors: MutableList<Interceptor> = ArrayList<Interceptor>()
        interceptors.addAll(client.interceptors())
        // Added last because it returns without proceeding, which ends the chain. Without it, a
        // final client interceptor that proceeds would run past the list and hit the
        // AssertionError.
        interceptors.add(CallSDKInterceptor())
        val chain = RealInterceptorChain(
            index = 0,
            interceptors = interceptors,
            originalReq = originalReq,
            call = this
        )
        return chain.proceed(originalReq)
    }

    companion object {
        fun newRealCall(
            client: SDKCallClient,
            req: SDKCallRequest
        ): RealCall {
            return RealCall(client, req)
        }
    }
}
