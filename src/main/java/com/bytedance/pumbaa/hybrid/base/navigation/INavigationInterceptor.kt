package com.bytedance.pumbaa.hybrid.base.navigation

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

/**
 * Told of every hybrid page start ("H5" or "LYNX"), sub-resource request and url override.
 */
interface INavigationInterceptor {

    fun onHybridPageStart(url: String?, view: View?, relativeViewType: String)

    fun shouldInterceptRequest(view: View?, request: WebResourceRequest?): WebResourceResponse?

    fun shouldOverrideUrlLoading(view: View?, uri: Uri?)
}
