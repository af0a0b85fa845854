/*
 * Configures and starts the web-intercept SDK. The app id, channel, build flag and inject objects
 * come from the app. Three lambdas are handed to the library and run each time it calls them. One
 * decides enablement from the dispatch or region checks. The other two return SettingsHelper's
 * models, or lazily built defaults when those are null. Before initialization, the cookie observer
 * is registered so the library can call onInitialized.
 */
package com.bytedance.lvpro.ttp

import android.app.Application
import android.util.Log
import com.bytedance.privacy.basics.DomainModel
import com.bytedance.privacy.basics.ISdkInitObserver
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.region.RegionManager
import com.bytedance.privacy.webview.intercept.WebInterceptManager
import com.bytedance.privacy.webview.intercept.api.config.WebInterceptConfig
import com.bytedance.privacy.webview.intercept.api.settings.WebInterceptSettingsModel
import com.bytedance.privacy.webview.intercept.api.settings.WebViewInterceptModel

object WebInterceptSdkInit {
    private const val TAG = "Region_LOG-Dispatch_LOG-WebHook_LOG-"

    fun init(application: Application) {
        Log.d(TAG, "WebInterceptSdkInit_init")
        // SDK配置
        val config: WebInterceptConfig = WebInterceptConfig.Builder()
            .setAppId(AppContext.aid)
            .setChannel(AppContext.channel)
            .setOutBuild(AppContext.isOutBuild)
            .setReportInject(ReportInject())
            .setLogInject(LogInject())
            .setWebInterceptSettingsModel(
                WebInterceptSettingsModel(
                    isWebInterceptEnable = {
                        // 命中dispatch区域区域管控需要注册到TTP的能力合集 || 命中region区域区域管控
                        (DispatchManager.isUSTTP() || RegionManager.isUSTTPRegion()).also {
                            printLog(it)
                        }
                    },
                    webViewInterceptModelGetter = {
                        SettingsHelper.webViewInterceptModel
                            ?: defaultWebViewInterceptModel
                    },
                    domainModelGetter = {
                        SettingsHelper.domainModel
                            ?: defaultDomainModel
                    })
            )
            .build()


        // 先注册初始化回调，再初始化
        WebInterceptManager.removeInitObserver(addIdcCookiesObserver)
        // Removing before adding means repeated init calls leave a single registration of the same
        // observer object.
        WebInterceptManager.addInitObserver(addIdcCookiesObserver)

        WebInterceptManager.initWebIntercept(config)
    }

    /**
     * A single stored instance, so removeInitObserver above matches the object added by an earlier
     * init.
     */
    private val addIdcCookiesObserver = object : ISdkInitObserver {
        override fun onInitialized() {
            Log.d(TAG, "WebInterceptSdkInit_init addInitObserver onInitialized")
            // 在库初始化之后添加idc cookies
            WebViewCookiesHelper.addIdcCookies()
        }
    }

    /**
     * Each default is built on first use and then returned on every later getter call while
     * SettingsHelper has no value.
     */
    private val defaultWebViewInterceptModel by lazy { WebViewInterceptModel() }
    private val defaultDomainModel by lazy { DomainModel() }

    /**
     * Counts the log lines printed by printLog. The isWebInterceptEnable check is logged on its
     * first four runs only; from the fifth run on, nothing is printed.
     */
    private var printEnableCount = 0
    private fun printLog(isWebInterceptEnable: Boolean) {
        if (printEnableCount < 4) {
            Log.i(
                TAG,
                "WebInterceptSdkInit_init setWebInterceptSettingsModel " +
                        "isWebInterceptEnable = $isWebInterceptEnable, " +
                        "isUSTTP = ${DispatchManager.isUSTTP()}, " +
                        "isUSTTPRegion = ${RegionManager.isUSTTPRegion()}"
            )
            printEnableCount++
        }
    }
}
