/*
 * Sets up WebView request interception once per process and tracks the current page for request
 * headers. The host first calls preInitInAttachBaseContext to store the Application, then calls
 * initWebIntercept. Under a lock, initWebIntercept saves the config and stops if the settings
 * disable interception. Otherwise it initializes preferences, reads the hook config, creates the
 * network worker, registers the WebView hooks, marks itself initialized and notifies observers.
 * setCurrentWebHtmlPageUrl stores host plus path of the latest accepted page, and
 * addCurrentWebHtmlPageToHeader copies that value into an outgoing header map.
 */
package com.bytedance.privacy.webview.intercept

import android.app.Application
import android.util.Log
import com.bytedance.lynx.hybrid.webkit.WebViewHooker
import com.bytedance.privacy.basics.ISdkInitObserver
import com.bytedance.privacy.basics.TimeMonitor
import com.bytedance.privacy.webview.intercept.api.IWebInterceptManager
import com.bytedance.privacy.webview.intercept.api.config.WebInterceptConfig
import com.bytedance.privacy.webview.intercept.api.hook.IWebHookRegister
import com.bytedance.privacy.webview.intercept.api.network.INetWorker
import com.bytedance.privacy.webview.intercept.api.settings.WebViewHookConfig
import com.bytedance.privacy.webview.intercept.hook.WebAjaxHookRegister
import com.bytedance.privacy.webview.intercept.hook.WebHookRegister
import com.bytedance.privacy.webview.intercept.network.NetWorker
import com.bytedance.privacy.webview.intercept.utils.WebInterceptSPUtils
import com.bytedance.privacy.webview.intercept.utils.WebInterceptUtils
import java.net.URL
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

object WebInterceptManager : IWebInterceptManager {

    private const val TAG: String = "WebHook_LOG-WebInterceptManager"

    /**
     * Duplicate adds are ignored, and iteration works on a snapshot, so an observer added during
     * notification is not called in that pass.
     */
    private var sdkInitObservers: CopyOnWriteArraySet<ISdkInitObserver> = CopyOnWriteArraySet()

    private val initialized: AtomicBoolean = AtomicBoolean(false)

    /**
     * An empty string means no page has been recorded; otherwise it holds host immediately
     * followed by path, without scheme, port or query.
     */
    private val curHtmlPageUrl: AtomicReference<String> = AtomicReference("")

    /**
     * Assigned before the enable check, so getConfig can return a config while isInitialized is
     * still false.
     */
    internal var config: WebInterceptConfig? = null
    fun getConfig() = config
    /**
     * Must be set by preInitInAttachBaseContext before initWebIntercept, which dereferences it
     * with !! and throws otherwise.
     */
    internal var application: Application? = null
    internal var webViewHookConfig: WebViewHookConfig? = null

    internal var netWorker: INetWorker? = null
    internal var webHookRegister: IWebHookRegister? = null
    internal var webAjaxHookRegister: WebAjaxHookRegister? = null

    override fun preInitInAttachBaseContext(application: Application) {
        this.application = application
    }

    override fun initWebIntercept(config: WebInterceptConfig) {
        val costTimeType = TimeMonitor.CostTimeType.WEBVIEW_INTERCEPT_INIT_TIME
        // The timing also covers waiting for the lock and repeat calls, which report a cost event
        // as well.
        val startTime = System.nanoTime()
        synchronized(this@WebInterceptManager) {
            if (!isInitialized()) {
                // A disabled call leaves initialized false, so a later call with enabled settings
                // can still run the full setup.
                this@WebInterceptManager.config = config
                if (!isInitEnable()) {
                    Log.e(
                        TAG,
                        "WebInterceptManager_initWebIntercept not init, new_TTPSdkConfig_isInitEnable = ${isInitEnable()}"
                    )
                    // Returns without reporting the init cost event
                    return
                }
                this@WebInterceptManager.config?.log?.i(
                    TAG,
                    "WebInterceptManager_initWebIntercept_before init, new_TTPSdkConfig_isInitEnable = ${isInitEnable()}"
                )
                WebInterceptSPUtils.init(application!!)
                webViewHookConfig =
                    this@WebInterceptManager.config?.webInterceptSettingsModel?.webViewInterceptModelGetter?.invoke()
                        ?.webViewHookConfigAndroid
                netWorker = NetWorker()
                webViewHookerRegister()
                // Set after the hooks are registered and before observers run, so every observer
                // sees isInitialized as true.
                initialized.set(true)
                notifySdkInitObservers()
                this@WebInterceptManager.config?.log?.i(
                    TAG,
                    "WebInterceptManager_initWebIntercept_into " +
                        "new_TTPSdkConfig_isInitialized = ${isInitialized()}, " +
                        "WebInterceptConfig = ${webViewHookConfig}, " +
                        "domainModel = ${config.webInterceptSettingsModel.domainModelGetter.invoke()}"
                )
            } else {
                this@WebInterceptManager.config?.log?.d(
                    TAG,
                    "WebInterceptManager_initWebIntercept_after new_TTPSdkConfig_isInitialized = ${isInitialized()}"
                )
            }
        }
        // Nanoseconds divided by 1E06 give milliseconds as a Double, for example 2500000 ns
        // becomes 2.5.
        val costTime = (System.nanoTime() - startTime) / 1E06
        TimeMonitor.onEvent(
            "ttp_sdk_time_cost",
            hashMapOf(
                "cost_time" to costTime,
                "ttp_sdk_time_cost_scene" to costTimeType,
                "device_score" to TimeMonitor.getDeviceScore()
            )
        )
    }

    override fun isInitialized(): Boolean = initialized.get()

    /**
     * Returns false when no config has been given or any getter in the chain is null.
     */
    override fun isInitEnable(): Boolean = config?.webInterceptSettingsModel?.isWebInterceptEnable?.invoke() ?: false

    /**
     * Before initialization the config logger may not exist, so platform Log is used. Observers
     * added after initialization are only stored; notification runs once, from initWebIntercept.
     */
    override fun addInitObserver(observer: ISdkInitObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "WebInterceptManager_addInitObserver = $observer")
        } else {
            config?.log?.d(TAG, "WebInterceptManager_addInitObserver = $observer")
        }
        sdkInitObservers.add(observer)
    }

    override fun removeInitObserver(observer: ISdkInitObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "WebInterceptManager_removeInitObserver = $observer")
        } else {
            config?.log?.d(TAG, "WebInterceptManager_removeInitObserver = $observer")
        }
        sdkInitObservers.remove(observer)
    }

    /**
     * Runs inside the manager lock, so each onInitialized call completes on the initWebIntercept
     * thread before that method returns.
     */
    private fun notifySdkInitObservers() {
        synchronized(sdkInitObservers) {
            for (observer in sdkInitObservers) {
                config?.log?.d(
                    TAG,
                    "WebInterceptManager_notifySdkInitObservers observer = $observer, isInitialized() = ${isInitialized()}"
                )
                observer.onInitialized()
            }
        }
    }

    private fun webViewHookerRegister() {
        config?.log?.d(TAG, "WebInterceptManager_webViewHookerRegister before, webViewHookConfig = $webViewHookConfig")
        // The Ajax register is stored in webAjaxHookRegister and registered before
        // hook(application) is called.
        WebViewHooker.register(WebAjaxHookRegister(WebViewHooker.REGION_LOGIC_STAT).also { webAjaxHookRegister = it })
        WebViewHooker.hook(application)
        webHookRegister = WebHookRegister()
        // A null WebView counts as needing the hook; any other WebView is decided by
        // webHookRegister.isNeedWebViewHook.
        WebViewHooker.registerIsNeedWebViewHook { webView ->
            if (webView == null) {
                return@registerIsNeedWebViewHook true
            } else {
                return@registerIsNeedWebViewHook webHookRegister?.isNeedWebViewHook(webView)
            }
        }
        webHookRegister?.hookWebViewMethods()
    }

    override fun setCurrentWebHtmlPageUrl(htmlPageUrl: String) {
        // Rejected URLs leave the previously stored page unchanged.
        if (!WebInterceptUtils.isHttp(htmlPageUrl)) {
            config?.log?.e(
                TAG,
                "WebInterceptManager_setCurrentWebHtmlPageUrl not http url, return. htmlPageUrl = $htmlPageUrl"
            )
            return
        }

        config?.log?.d(TAG, "WebInterceptManager_setCurrentWebHtmlPageUrl htmlPageUrl = $htmlPageUrl")
        // A malformed URL makes the constructor throw; runCatching turns that into null and skips
        // the update. A valid URL keeps only host and path, dropping port, query and fragment.
        runCatching {
            URL(htmlPageUrl)
        }.getOrNull()?.let { url ->
            curHtmlPageUrl.set("${url.host}${url.path}")
        }
    }

    /**
     * An empty stored value leaves headers untouched; otherwise any existing x-tt-web-page-url
     * entry is replaced.
     */
    override fun addCurrentWebHtmlPageToHeader(headers: MutableMap<String, String>) {
        val htmlPageUrl: String = curHtmlPageUrl.get()
        if (htmlPageUrl.isEmpty()) {
            config?.log?.e(
                TAG,
                "WebInterceptManager_addCurrentWebHtmlPageToHeader not http url, htmlPageUrl = $htmlPageUrl"
            )
            return
        }

        config?.log?.d(TAG, "WebInterceptManager_addCurrentWebHtmlPageToHeader htmlPageUrl = $htmlPageUrl")
        headers["x-tt-web-page-url"] = htmlPageUrl
    }
}
