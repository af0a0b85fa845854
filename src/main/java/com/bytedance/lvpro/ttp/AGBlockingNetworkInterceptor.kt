/*
 * Asks the network layer to keep error bodies, passes the request on, and when the call fails
 * checks for an AG block and reports it. It then rethrows the same throwable, so callers still see
 * the original error.
 */
package com.bytedance.lvpro.ttp

import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.ttnet.http.RequestContext

object AGBlockingNetworkInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): SsResponse<*> {

        val request = chain.request()

        // A RequestContext is created only when extraInfo is absent; an existing extraInfo of
        // another type is left alone and the flag stays unset.
        if (request.extraInfo == null) {
            request.extraInfo = RequestContext()
        }
        (request.extraInfo as? RequestContext)?.run {
            read_error_response = true // 读取错误响应的 body，用于解析 AG 错误码
        }

        return try {
            chain.proceed(request)
        } catch (th: Throwable) {
            if (AGBlockingMonitor.isAGBlockingEnable) {
                val agBlockingMonitor = AGBlockingMonitor(th, request?.method)
                if (agBlockingMonitor.isBlocked) {
                    agBlockingMonitor.reportAGBlocking()
                }
            }
            throw th
        }
    }
}
