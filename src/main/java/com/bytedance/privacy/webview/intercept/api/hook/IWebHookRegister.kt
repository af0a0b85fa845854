/*
 * Contract for installing WebView method hooks and checking, for a Context, whether hooking is
 * needed.
 */
package com.bytedance.privacy.webview.intercept.api.hook

import android.content.Context

interface IWebHookRegister {

    fun hookWebViewMethods()

    fun isNeedWebViewHook(application: Context): Boolean
}
