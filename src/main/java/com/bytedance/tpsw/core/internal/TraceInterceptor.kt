/*
 * Logs on entry and passes the unchanged request down the chain. It then logs the wall-clock
 * milliseconds spent in all later stages and returns their response unchanged.
 */
package com.bytedance.tpsw.core.internal

import android.util.Log
import com.bytedance.tpsw.core.Interceptor
import com.bytedance.tpsw.core.SDKCallResponse

internal class TraceInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): SDKCallResponse? {
        Log.d("tpsw-core", "TraceBeginInterceptor intercept begin: $chain")
        val startTs = System.currentTimeMillis()
        val response = chain.proceed(chain.request())
        Log.d("tpsw-core", "TraceBeginInterceptor intercept end: $chain, ${System.currentTimeMillis() - startTs}")
        return response
    }
}
