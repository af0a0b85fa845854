/*
 * Contract for the WebView intercept SDK: an early hook from attachBaseContext, setup with a
 * WebInterceptConfig, and tracking of the current page URL so it can be written into request
 * headers.
 */
package com.bytedance.privacy.webview.intercept.api

import android.app.Application
import com.bytedance.privacy.basics.ISdkManager
import com.bytedance.privacy.webview.intercept.api.config.WebInterceptConfig

interface IWebInterceptManager : ISdkManager {

    // 在app application attachBaseContext时调用
    fun preInitInAttachBaseContext(app: Application)

    // 初始化
    fun initWebIntercept(config: WebInterceptConfig)

    // 在每次web page变化的时候，调用这里
    fun setCurrentWebHtmlPageUrl(url: String)

    // 在需要将当前web page的url加入到header时调用
    fun addCurrentWebHtmlPageToHeader(headers: MutableMap<String, String>)
}
