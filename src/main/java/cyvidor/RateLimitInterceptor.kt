/*
 * OkHttp interceptor that answers requests itself with a throttled response while a shared backoff
 * counter is positive. Each blocked request lowers the counter by 100. A response from the server
 * resets the counter on success and raises it on rate-limit or forbidden codes.
 */
package cyvidor

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import ttp.orbu.sdk.constants.TTPErrorCode

class RateLimitInterceptor : BaseInterceptor() {

    var backoffMs = 0

    override fun intercept(chain: Interceptor.Chain): Response {
        // Check and decrement share one synchronized block, so concurrent calls never see the same
        // positive value. Example: one rate-limit response sets backoffMs to 1000, which blocks
        // the next ten requests.
        if (synchronized(this) { if (backoffMs > 0) { backoffMs -= 100; true } else false }) {
            return Response.Builder()
                .code(TTPErrorCode.RequestThrottledInternally.value)
                .protocol(Protocol.HTTP_2)
                .message("RequestThrottledInternally")
                .request(chain.request())
                .body(ResponseBody.create(null, ""))
                .build()
        } else {
            return chain.proceed(chain.request()).apply {
                if (isSuccessful) {
                    synchronized(this@RateLimitInterceptor) { backoffMs = 0 }
                } else {
                    when (this.code) {
                        TTPErrorCode.RateLimitExceeded.value -> {
                            synchronized(this@RateLimitInterceptor) { backoffMs += 1000 }
                        }

                        TTPErrorCode.Forbidden.value -> synchronized(this@RateLimitInterceptor) { backoffMs = Int.MAX_VALUE }
                    }
                }
            }
        }
    }
}
