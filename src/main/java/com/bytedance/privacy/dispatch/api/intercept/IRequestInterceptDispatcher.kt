package com.bytedance.privacy.dispatch.api.intercept

interface IRequestInterceptDispatcher {
    /**
     * Registers the callback through which TTNet's native requests are checked.
     */
    fun ttNetNativeRequestIntercept()
}
