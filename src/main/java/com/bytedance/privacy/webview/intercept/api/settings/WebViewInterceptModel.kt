/*
 * Root settings object that keeps separate hook configs for Android and iOS, each falling back to
 * WebViewHookConfig's defaults.
 */
package com.bytedance.privacy.webview.intercept.api.settings

import com.google.gson.annotations.SerializedName

data class WebViewInterceptModel(

    @SerializedName("web_view_hook_config_android")
    val webViewHookConfigAndroid: WebViewHookConfig = WebViewHookConfig(),
    @SerializedName("web_view_hook_config_ios")
    val webViewHookConfigIos: WebViewHookConfig = WebViewHookConfig()
)
