/*
 * Each instance is one position in the interceptor list. proceed() gives the current interceptor a
 * new chain at index + 1 that carries the request passed in. Each interceptor calls proceed to
 * pass control onward, and results return back up the call stack.
 */
package com.bytedance.tpsw.core.internal

import com.bytedance.tpsw.core.Interceptor
import com.bytedance.tpsw.core.SDKCallRequest
import com.bytedance.tpsw.core.SDKCallResponse

internal class RealInterceptorChain(
    private val index: Int,
    private val interceptors: List<Interceptor>,
    private val originalReq: SDKCallRequest,
    private val call: Call,
) : Interceptor.Chain {

    override fun request(): SDKCallRequest {
        return originalReq
    }

    override fun proceed(request: SDKCallRequest): SDKCallResponse? {
        // Guards against proceeding past the end. For example, with 2 interceptors the chain at
        // index 2 throws.
        if (index >= interceptors.size) throw AssertionError()
        val next = RealInterceptorChain(
            index = index + 1,
            interceptors = interceptors,
            originalReq = request,
            call = call
        )
        val interceptor: Interceptor = interceptors[index]
        // A null from the interceptor is replaced by a code 0 success response built for this
        // request.
        return interceptor.intercept(next) ?: SDKCallResponse.Builder()
            .request(request).code(0).message("success").build()
    }

}
