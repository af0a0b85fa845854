/*
 * Final interceptor in the chain: it logs the request and returns a code 0 "success" response for
 * it without calling proceed, so nothing after it runs.
 */
package com.bytedance.tpsw.core.internal

import android.util.Log
import com.bytedance.tpsw.core.Interceptor
import com.bytedance.tpsw.core.SDKCallResponse

internal class CallSDKInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): SDKCallResponse? {
        val request = chain.request()
        Log.d("tpsw-core", "CallSDKInterceptor intercept: $request")
        return SDKCallResponse.Builder().request(request).code(0).message("success").build()
    }
}
