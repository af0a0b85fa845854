/*
 * Stores getters instead of values, so callers re-read the enable flag and both models on each
 * invocation.
 */
package com.bytedance.privacy.webview.intercept.api.settings

import com.bytedance.privacy.basics.DomainModel

data class WebInterceptSettingsModel(
    val isWebInterceptEnable: () -> Boolean,
    val webViewInterceptModelGetter: () -> WebViewInterceptModel,
    val domainModelGetter: () -> DomainModel
)
