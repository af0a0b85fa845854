/*
 * Configures and starts the dispatch SDK, then reacts to its state changes. init builds a
 * DispatchConfig from AppContext values, three settings lambdas and the inject objects. It
 * registers an init observer and a state observer, and only then calls initDispatch. Each state
 * callback sends the TTP flag, sends the generic change event only on a real transition, and
 * initializes WebInterceptSdkInit. isBootState and getRegionConfig wrap DispatchManager calls and
 * turn any Exception into false or an empty string.
 */
package com.bytedance.lvpro.ttp

import android.app.Application

import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.privacy.basics.ISdkInitObserver
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.config.DispatchConfig
import com.bytedance.privacy.dispatch.api.settings.DispatchSettingsModel
import com.bytedance.privacy.dispatch.api.state.DispatchStateEnum
import com.bytedance.privacy.dispatch.api.state.IDispatchStateObserver

import org.json.JSONObject

object DispatchSdkInit {
    private const val TAG = "Region_LOG-Dispatch_LOG-Sandbox_LOG-WebHook_LOG-"

    fun init(application: Application) {
        ByteInfoLogger.d(TAG, "DispatchSdkInit_init")
        val dispatchConfig = DispatchConfig.Builder()
            .setAppId(AppContext.aid)
            .setChannel(AppContext.channel)
            .setOutBuild(AppContext.isOutBuild)
            .setROWOriginalFinalHostEquals(false)
            .setReportInject(ReportInject())
            .setLogInject(LogInject())
            .setSlardarInject(SlardarInject())
            .setDispatchSettingsModel(
                DispatchSettingsModel(
                    { SettingsHelper.dispatchModel!! },
                    { SettingsHelper.domainModel!! },
                    { SettingsHelper.escapeTrafficUpstreamModel }
                )
            )
            .build()
        DispatchManager.addInitObserver(object : ISdkInitObserver {
            override fun onInitialized() {
                ByteInfoLogger.i(TAG, "DispatchSdkInit_init addInitObserver onInitialized")
            }
        })
        DispatchManager.addDispatchStateObserver(object : IDispatchStateObserver {
            override fun onStateChanged(
                currentDispatchState: DispatchStateEnum,
                lastDispatchState: DispatchStateEnum
            ) {
                ByteInfoLogger.i(
                    TAG,
                    "DispatchSdkInit_init addDispatchStateObserver onStateChanged: currentDispatchState = $currentDispatchState, lastDispatchState = $lastDispatchState"
                )
                // The flag is re-sent on every callback, even when the state is unchanged, and it
                // is true only for USTTP.
                if (currentDispatchState == DispatchStateEnum.USTTP) {
                    onTtpStateChange(true)
                } else {
                    onTtpStateChange(false)
                }

                // onDispatchStateChange fires only on a real transition, so USTTP followed by
                // USTTP sends nothing here.
                if (currentDispatchState != lastDispatchState) {
                    onDispatchStateChange()
                }
                // This runs on every callback, including repeats of the same state.
                WebInterceptSdkInit.init(application)
            }
        })
        DispatchManager.initDispatch(dispatchConfig)
    }

    private fun onTtpStateChange(isUSTTP: Boolean) {
        // The payload looks like {"data":{"isUSTTP":true}}, and the callback passed is empty.
        LynxMsgCenter.sendEvent("user_ttp_change", "", JSONObject().apply {
            put("data", JSONObject().apply {
                put("isUSTTP", isUSTTP)
            })
        }) {}
    }

    @JvmStatic
    fun isBootState() = try {
        // Any Exception from DispatchManager is logged and reported as false instead of
        // propagating.
        DispatchManager.isBootState()
    } catch (e: Exception) {
        ByteInfoLogger.e(TAG, "isBootState error")
        false
    }

    @JvmStatic
    fun getRegionConfig(): String = try {
        // A null region config and a thrown Exception both yield "".
        DispatchManager.getRegionConfig() ?: ""
    } catch (e: Exception) {
        ByteInfoLogger.e(TAG, "getRegionConfig error")
        ""
    }
}
