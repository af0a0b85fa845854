package com.bytedance.privacy.webview.intercept.api.report

/**
 * The scene of a WebView intercept event, sent as ttp_webview_intercept_event_scene.
 */
enum class EventSceneEnum {
    COLLECT_WEBVIEW_HTML_PAGE_URL,// 未注入的 html 页面
    WEBVIEW_AJAX_HOOK_MONITOR,// 页面内 ajax hook 的监控
    WEBVIEW_TTNET_REQUEST_FAILED_MONITOR,// 经 TTNet 代发的请求失败
}
