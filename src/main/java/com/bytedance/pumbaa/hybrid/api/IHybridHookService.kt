package com.bytedance.pumbaa.hybrid.api

import com.bytedance.pumbaa.hybrid.base.HybridConfig
import com.bytedance.pumbaa.hybrid.base.jsb.IBridgeInterceptor
import com.bytedance.pumbaa.hybrid.base.navigation.INavigationInterceptor
import com.bytedance.pumbaa.hybrid.monitor.webview.router.ActivityInterceptor

/**
 * The hook side of the hybrid monitor: it receives WebView/Lynx page starts, JS bridge calls and
 * activity starts from the hooks and hands them to the registered interceptors.
 */
interface IHybridHookService {

    fun init(config: HybridConfig)

    fun registerNavigationInterceptor(interceptor: INavigationInterceptor)

    fun registerBridgeInterceptor(interceptor: IBridgeInterceptor)

    fun registerActivityInterceptor(interceptor: ActivityInterceptor)
}
