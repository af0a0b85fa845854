/*
 * Sets up the region SDK. It builds a RegionConfig from AppContext values plus report, log and
 * region-provider injections, and registers an init observer that only logs. It also registers a
 * region observer, then starts region initialization with that config. On each region change
 * callback, the observer signals a dispatch state change when the region string differs and pushes
 * the new region and source to the native interface. It then calls WebInterceptSdkInit.init with
 * the same application.
 */
package com.bytedance.lvpro.ttp

import android.app.Application
import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.lvpro.jni_bridge.NativeProxy
import com.bytedance.lvpro.network.INativeInterfaceProvider
import com.bytedance.privacy.basics.ISdkInitObserver
import com.bytedance.privacy.region.RegionManager
import com.bytedance.privacy.region.api.IRegionObserver
import com.bytedance.privacy.region.api.RegionConfig
import com.bytedance.privacy.basics.Region
import com.bytedance.privacy.region.api.UpdateTypeEnum

object RegionSdkInit {

    private val TAG = "Region_LOG-Dispatch_LOG-Sandbox_LOG-WebHook_LOG-"
    /**
     * Native interface created once with the object and shared by every region change callback.
     */
    private val sNativeInterface = NativeProxy.create(INativeInterfaceProvider::class.java)


    fun init(application: Application) {
        ByteInfoLogger.d(TAG, "RegionSdkInit_init")
        val config = RegionConfig.Builder()
            .setAppId(com.bytedance.lvpro.ttp.AppContext.aid)
            .setChannel(com.bytedance.lvpro.ttp.AppContext.channel)
            .setOutBuild(com.bytedance.lvpro.ttp.AppContext.isOutBuild)
            // 上报事件注入
            .setReportInject(ReportInject())
            //日志注入
            .setLogInject(LogInject())
            //地区注入
            .setRegionProvider(RegionProvider(application))
            .build()

        // 添加SDK初始化的观察对象
        RegionManager.addInitObserver(object : ISdkInitObserver {
            override fun onInitialized() {
                ByteInfoLogger.i(TAG, "RegionSdkInit_init addInitObserver onInitialized")
            }
        })

        // 添加地区更新的观察对象
        RegionManager.addRegionObserver(object : IRegionObserver {
            override fun onRegionChanged(
                currentRegion: Region,
                lastRegion: Region,
                updateType: UpdateTypeEnum
            ) {
                ByteInfoLogger.d(
                    TAG,
                    "RegionSdkInit_init addRegionObserver onRegionChanged: currentRegion = $currentRegion, lastRegion = $lastRegion, updateType = $updateType"
                )
                // 地区变更时通知分发状态变化
                if (currentRegion.regionStr != lastRegion.regionStr) {
                    onDispatchStateChange()
                }

                // Runs on every callback, even when the region string is unchanged; a failure is
                // caught and logged so the web intercept setup below still runs.
                try {
                    // 这里给TTNet的注入更新
                    sNativeInterface.nativeOnStoreRegionChanged(currentRegion.regionStr, currentRegion.sourceStr)
                    ByteInfoLogger.d(
                        TAG,
                        "RegionSdkInit_init addRegionObserver onRegionChanged: update TTNet store_region to ${currentRegion.regionStr}, source ${currentRegion.sourceStr}"
                    )
                } catch (e: Exception) {
                    ByteInfoLogger.e(
                        TAG ,
                        "RegionSdkInit_init addRegionObserver onRegionChanged: failed to update TTNet store_region",
                        e
                    )
                }
                WebInterceptSdkInit.init(application)
            }
        })
        // Observers are added first so they are in place before region initialization starts.
        RegionManager.initRegion(config)
    }
}
