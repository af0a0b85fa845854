package com.bytedance.pumbaa.hybrid.impl

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.bytedance.pumbaa.hybrid.api.IHybridHookService
import com.bytedance.pumbaa.hybrid.base.HybridConfig
import com.bytedance.pumbaa.hybrid.base.jsb.IBridgeInterceptor
import com.bytedance.pumbaa.hybrid.base.navigation.INavigationInterceptor
import com.bytedance.pumbaa.hybrid.hook.impl.R
import com.bytedance.pumbaa.hybrid.impl.jsb.BridgeHookDispatcher
import com.bytedance.pumbaa.hybrid.inner.base.utils.SchemaFormatter
import com.bytedance.pumbaa.hybrid.monitor.jsinjection.JSInjectionMonitorUtils
import com.bytedance.pumbaa.hybrid.monitor.webview.navigation.ChromeCustomTabReporter
import com.bytedance.pumbaa.hybrid.monitor.webview.router.ActivityInterceptor
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import com.ss.android.ugc.aweme.thread.ThreadPoolHelper
import com.ss.android.ugc.aweme.thread.ThreadPoolOptions
import com.ss.android.ugc.aweme.thread.ThreadPoolType
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The hook side of the hybrid monitor. The static hooks (through HybridActionInvoker) and the
 * host's WebView clients call the on* methods; each goes to the interceptors registered by the
 * monitor, as far as the config given at init switches it on.
 */
@ServiceImpl(service = [IHybridHookService::class])
class HybridHookServiceImpl : IHybridHookService {

    @Volatile
    var config: HybridConfig? = null
        private set

    val dispatcher = BridgeHookDispatcher()
    private val navigationInterceptors = CopyOnWriteArrayList<INavigationInterceptor>()
    private val activityInterceptors = CopyOnWriteArrayList<ActivityInterceptor>()
    private val jsGuardExecutor by lazy {
        ThreadPoolHelper.createExecutor(
            ThreadPoolOptions.newBuilder(ThreadPoolType.FIXED).nThread(1).name("hybrid_security_monitor_jsGuard").build()
        )
    }

    override fun init(config: HybridConfig) {
        this.config = config
        BridgeHookDispatcher.config = config.bridgeConfig
    }

    override fun registerNavigationInterceptor(interceptor: INavigationInterceptor) {
        navigationInterceptors.addIfAbsent(interceptor)
    }

    override fun registerBridgeInterceptor(interceptor: IBridgeInterceptor) {
        dispatcher.chain.addIfAbsent(interceptor)
    }

    override fun registerActivityInterceptor(interceptor: ActivityInterceptor) {
        activityInterceptors.addIfAbsent(interceptor)
    }

    /**
     * A WebView ("H5") or Lynx ("LYNX") page starts loading url.
     */
    fun onHybridPageStart(url: String?, view: View?, relativeViewType: String) {
        if (config?.navigationConfig?.isEnable != true) return
        if (view != null && url != null) view.setTag(R.id.web_client_navigation_url, url)
        navigationInterceptors.forEach { it.onHybridPageStart(url, view, relativeViewType) }
    }

    fun onShouldOverrideUrlLoading(view: View?, uri: Uri?) {
        if (config?.navigationConfig?.isEnable != true) return
        navigationInterceptors.forEach { it.shouldOverrideUrlLoading(view, uri) }
    }

    /**
     * An activity start; true when an interceptor blocks it.
     */
    fun onStartActivity(caller: Any?, intent: Intent?): Boolean {
        if (config?.navigationConfig?.isEnable != true) return false
        return activityInterceptors.any { it.intercept(caller, intent) }
    }

    /**
     * A Custom Tab is launched with url.
     */
    fun onLaunchCustomTab(url: String, dataflowId: Int) {
        if (config?.navigationConfig?.isEnable != true) return
        ChromeCustomTabReporter.reportCCT(url, dataflowId)
    }

    /**
     * Script is injected into view (evaluateJavascript or a "javascript:" url): a JS bridge
     * callback goes to the bridge capture; every script goes to the JS injection monitor, counted
     * as beyond the domain list when the page's host is not one of the app's inner domains.
     */
    fun onInjectJs(view: WebView, injectMethod: String, script: String, tr: Throwable?) {
        dispatcher.onWebCallback(script)
        val host = SchemaFormatter.format(view.url)?.domain
        val inner = config?.innerDomainConfig?.domainList.orEmpty()
        val beyond = host == null || inner.none { host == it || host.endsWith(".$it") }
        JSInjectionMonitorUtils.reportInjectJs(
            ServiceManager.get().getService(IEventMonitor::class.java),
            jsGuardExecutor, injectMethod, script, view, false, beyond, tr
        )
    }
}
