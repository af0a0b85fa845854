/*
 * Attaches a typed runtime tag to a WebView through the view tag slot under one resource id.
 */
package com.bytedance.pumbaa.hybrid.monitor.api

import android.webkit.WebView

data class WebViewRuntimeTag(
  val type: WebViewType = WebViewType.UNKNOWN,
  val identifier: String = ""
)

/**
 * Reading gives null when no tag is set or the stored tag has another type.
 */
var WebView.runtimeTag: WebViewRuntimeTag?
  get() = getTag(R.id.web_client_webview_identifier) as? WebViewRuntimeTag
  set(value) {
    setTag(R.id.web_client_webview_identifier, value)
  }
