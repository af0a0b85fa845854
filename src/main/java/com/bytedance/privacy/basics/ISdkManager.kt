package com.bytedance.privacy.basics

/**
 * What every privacy SDK manager (region, dispatch, sandbox, WebView intercept, Pumbaa) offers
 * about its own init.
 */
interface ISdkManager {
    fun isInitialized(): Boolean

    /**
     * Whether the SDK may run at all under the current settings and state.
     */
    fun isInitEnable(): Boolean

    fun addInitObserver(observer: ISdkInitObserver)

    fun removeInitObserver(observer: ISdkInitObserver)
}
