package com.bytedance.pumbaa.hybrid.base.navigation

import android.webkit.WebView

/**
 * Supplied by a host that runs Spark containers: whether a WebView uses Spark's default navigator
 * (its page starts are reported later through notifySparkWebViewEvent) and extra report fields.
 */
interface IHybridMonitorSparkProvider {

    fun isSparkDefaultNavigator(webView: WebView): Boolean?

    fun provideSparkInfo(webView: WebView): Map<String, Any?>?
}
