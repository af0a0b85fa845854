/*
 * Connects TTNet's native request hook to a built-in TTNet interceptor and to an optional injected
 * one. Nothing is intercepted until ttNetNativeRequestIntercept registers the callback. After
 * that, each native request goes first through the built-in interceptor and then through the
 * injected one, and responses are only logged.
 */
package com.bytedance.privacy.dispatch.intercept

import com.bytedance.frameworks.baselib.network.http.NativeRequestInterceptor
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.intercept.IRequestInterceptDispatcher
import com.bytedance.privacy.dispatch.api.intercept.IRequestInterceptor
import com.bytedance.privacy.dispatch.api.intercept.NetWorkTypeEnum

/**
 * 请求劫持分发逻辑
 */
class RequestInterceptDispatcher : IRequestInterceptDispatcher {
    private val TAG = "Dispatch_LOG-"

    /**
     * This is the built-in interceptor that runs first on every native request passed to the
     * callback.
     */
    internal val ttNetNativeRequestInterceptor: IRequestInterceptor = TTNetNativeRequestInterceptor()

    internal val pumbaaRequestInterceptor: IRequestInterceptor = PumbaaRequestInterceptor()

    /**
     * 外部注入的Ttnet拦截器
     */
    internal var injectTTNetRequestInterceptor: IRequestInterceptor? = null

    /**
     * Each call creates and registers a new callback object. The injected interceptor is read on
     * every request, so assigning it after registration still applies to later requests.
     */
    override fun ttNetNativeRequestIntercept() {
        NativeRequestInterceptor.setRequestInterceptorCallback(object : NativeRequestInterceptor.RequestInterceptorCallback {
            override fun onRequestInterceptorCallback(
                finalUrl: String?,
                requestHeaders: Map<String, String>?,
                domainList: List<String>?
            ): NativeRequestInterceptor.RequestResult? {
                // A null or empty URL returns before either interceptor runs.
                if (finalUrl.isNullOrEmpty()) {
                    return null
                }
                DispatchManager.getConfig()?.log?.d(TAG, "RequestInterceptDispatcher onRequestInterceptorCallback：finalUrl = $finalUrl, domainList = $domainList")

                // The first domain serves as the source URL, or empty when domainList is null. An
                // empty non-null list also yields an empty source URL.
                val pumbaaResult = ttNetNativeRequestInterceptor.onRequestIntercept(null, (domainList?.firstOrNull()?:""), finalUrl, requestHeaders, domainList, NetWorkTypeEnum.TTNET, null)
                // The injected interceptor sees the built-in result and decides the returned
                // RequestResult. Without one, the built-in result is returned.
                val injectResult = injectTTNetRequestInterceptor?.onRequestIntercept(pumbaaResult, (domainList?.firstOrNull()?:""), finalUrl, requestHeaders, domainList, NetWorkTypeEnum.TTNET, null)

                // A null result from the chosen path, or a null requestResult inside it, makes the
                // callback return null.
                return (if (injectTTNetRequestInterceptor != null) injectResult else pumbaaResult)?.requestResult
            }

            override fun onResponseInterceptorCallback(
                finalUrl: String?,
                responseHeaders: Map<String, List<String>>?,
                code: Int
            ): NativeRequestInterceptor.ResponseResult? {
                DispatchManager.getConfig()?.log?.d(
                    TAG,
                    "RequestInterceptDispatcher onResponseInterceptorCallback：finalUrl = $finalUrl, code = $code, responseHeaders = ${responseHeaders?.toString()}"
                )
                // Every response gets null back, so the response path only logs and changes
                // nothing.
                return null
            }
        })
    }
}
