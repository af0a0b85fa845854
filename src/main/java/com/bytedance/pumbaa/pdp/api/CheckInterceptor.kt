package com.bytedance.pumbaa.pdp.api

/**
 * Marks a request as protected: an intercepted request skips the rule checks.
 */
interface CheckInterceptor {
    fun intercept(requestInfo: RequestInfo): Boolean

    fun name(): String
}
