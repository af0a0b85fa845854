/*
 * Connects PumbaaManager to app startup in two calls. `preInit` builds a PumbaaConfig from
 * AppContext and AppLog values. It registers a network-init observer, then hands the config to
 * preInitBeforeTTNet. When that observer fires, it enables the network event handlers. `init`
 * registers a logging observer and then starts the SDK with initPumbaa.
 */
package com.bytedance.lvpro.ttp.pumbaa

import android.app.Application

import com.bytedance.applog.AppLog
import com.bytedance.helios.network.pipeline.EventHandlerManager
import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.lvpro.ttp.AGBlockingMonitor
import com.bytedance.lvpro.ttp.AGBlockingNetworkInterceptor
import com.bytedance.lvpro.ttp.AppContext
import com.bytedance.lvpro.ttp.CommonParamAdder
import com.bytedance.lvpro.ttp.LogInject
import com.bytedance.lvpro.ttp.helper.FBVNetworkEventMonitor
import com.bytedance.privacy.basics.ISdkInitObserver
import com.bytedance.privacy.basics.IUserIdGetter
import com.bytedance.privacy.pumbaa.adapter.PumbaaManager
import com.bytedance.privacy.pumbaa.adapter.api.PumbaaConfig
import com.bytedance.privacy.pumbaa.adapter.api.settings.PumbaaSettings
import com.bytedance.privacy.pumbaa.adapter.api.settings.PumbaaSettingsModel
import com.bytedance.ttnet.utils.RetrofitUtils

object PumbaaSdkInit {

    /**
     * Lazy, so the config is fetched only when the settings model first asks for it, not during
     * preInit.
     */
    private val pumbaaSettings: PumbaaSettings by lazy {
        CapCutPumbaaConfig.getConfig_2()
    }

    fun preInit(application: Application) {
        // First launch, user consent and login are fixed to false, while device and user IDs are
        // lambdas read from AppLog each time they are requested.
        val config = PumbaaConfig.Builder()
            .setAppId(AppContext.aid)
            .setLogInject(LogInject())
            .setChannel(AppContext.channel)
            .setApplication(application)
            .setOutBuild(AppContext.isOutBuild)
            .setAppVersion(AppContext.version)
            .setAppVersionCode(AppContext.versionCode.toLong())
            .setDeviceId { AppLog.getDid() }
            .setIsFirstLaunch(false)
            .setIsUserConsent { false }
            .setIsUserLogin { false }
            .setPumbaaSettingsModel(PumbaaSettingsModel { pumbaaSettings })
            .setUserIdGetter(object : IUserIdGetter {
                override fun getUserId(): String {
                    return AppLog.getUserID()
                }
            })
            .build()

        // Added before preInitBeforeTTNet, so the handlers are installed from the callback once
        // the SDK reports network init.
        PumbaaManager.addNetworkInitObserver(object : ISdkInitObserver {
            override fun onInitialized() {
                ByteInfoLogger.d("Pumbaa_LOG-", "Pumbaa network monitor init onInitialized")
                addNetworkInterceptor()
            }
        })
        PumbaaManager.preInitBeforeTTNet(config)
    }

    fun init() {
        // The observer only logs; it is registered before initPumbaa is called.
        PumbaaManager.addInitObserver(object : ISdkInitObserver {
            override fun onInitialized() {
                ByteInfoLogger.d("Pumbaa_LOG-", "PumbaaSdkInit onInitialized")
            }
        })
        PumbaaManager.initPumbaa()
    }

    /**
     * Turns on the two event handlers every time it runs; the AG blocking interceptor is added
     * only while its enable flag is true.
     */
    internal fun addNetworkInterceptor() {
        EventHandlerManager.switchEventHandler(FBVNetworkEventMonitor, true)
        EventHandlerManager.switchEventHandler(CommonParamAdder, true)
        if (AGBlockingMonitor.isAGBlockingEnable) {
            RetrofitUtils.addInterceptor(AGBlockingNetworkInterceptor)
        }
    }
}
