/*
 * Carries the flags decided for one request URL: whether to report it, whether interception is on,
 * and its domain kind. It also carries the URL without its query and an optional parsed URL.
 */
package com.bytedance.privacy.dispatch.api.intercept

import java.net.URL

class DomainState(

    /**
     * 是否需要上报
     */
    val isReport: Boolean,
    /**
     * 是否开启拦截
     */
    val isInterceptEnable: Boolean,
    /**
     * 是否是TTP域名
     */
    val isTTPDomain: Boolean,
    /**
     * 是否是TNC域名
     */
    val isBootDomain: Boolean,
    /**
     * 是否动态域名
     */
    val isDynamic: Boolean,
    val urlNoQuery: String,
    val urlObj: URL?
) {
    /**
     * urlObj is left out, so logs show the address only as urlNoQuery.
     */
    override fun toString(): String {
        return "DomainState(isReport = ${isReport}, isInterceptEnable = ${isInterceptEnable}, isTTPDomain = ${isTTPDomain}, isBootDomain = ${isBootDomain}, isDynamic = ${isDynamic}, urlNoQuery = ${urlNoQuery})"
    }
}
