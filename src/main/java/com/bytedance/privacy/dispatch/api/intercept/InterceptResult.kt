/*
 * Pairs a NativeRequestInterceptor.RequestResult with the DomainState it came from. Either may be
 * null, and toString shows both.
 */
package com.bytedance.privacy.dispatch.api.intercept

import com.bytedance.frameworks.baselib.network.http.NativeRequestInterceptor

class InterceptResult(
    val requestResult: NativeRequestInterceptor.RequestResult?,
    val domainState: DomainState?
) {
    override fun toString(): String {
        return "InterceptResult(requestResult = $requestResult, domainState = $domainState)"
    }
}
