/*
 * Lists the kinds a WebView runtime tag can carry, UNKNOWN being its default.
 */
package com.bytedance.pumbaa.hybrid.monitor.api

enum class WebViewType {
  UNKNOWN,
  INTERIOR, // 宿主WebView
  THIRD // 第三方WebView
}
