/*
 * Holds the log tag and addIdcCookies, which WebInterceptSdkInit calls from its onInitialized
 * observer.
 */
package com.bytedance.lvpro.ttp

object WebViewCookiesHelper {
    const val TAG = "WebHook_LOG-WebViewCookiesHelper"

    fun addIdcCookies() {
    }
}
