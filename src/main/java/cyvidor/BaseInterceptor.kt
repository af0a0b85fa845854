package cyvidor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * An OkHttp interceptor whose subclasses override one of intercept, interceptRequest or
 * doIntercept; the default passes the request on unchanged.
 */
abstract class BaseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = interceptRequest(chain)

    open fun interceptRequest(chain: Interceptor.Chain): Response = doIntercept(chain)

    open fun doIntercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
