/*
 * Sets up API-call monitoring from settings and keeps the context providers that run before and
 * after a call. init returns early when settings are null or disabled. Otherwise it loads sampling
 * rates into ApiSampleRateManager and starts ReportManager, then marks success. Every flag and
 * provider set lives in the companion object, so all instances share them. enableForAll forces
 * full sampling only if it is called before init. register and unregister change the sets while
 * holding the companion lock.
 */
package com.bytedance.pumbaa.inventory

import android.content.Context
import android.util.Log
import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.ICommonService
import com.bytedance.pumbaa.common.business.SignalCenter
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import kotlin.jvm.JvmStatic

@ServiceImpl(service = [IApiCallingService::class, ICommonService::class])
class ApiCallingServiceImpl : IApiCallingService {

    companion object {
        const val TAG = "ApiCallingService"

        private var isDebug = false
        private var isEnableAll: Boolean = false
        private var isInitSucc = false
        private var enabled = true

        /**
         * These sets keep insertion order. A provider added twice appears once and stays in its
         * first position.
         */
        private val beforeContextProviders = linkedSetOf<IApiContextProvider>()
        private val afterContextProviders = linkedSetOf<IApiContextProvider>()


        @JvmStatic
        fun enableForAll() {
            isEnableAll = true
        }

        // 1: before the call, 2: after the call
        @JvmStatic
        fun getContextProviders(invokeType: Int): LinkedHashSet<IApiContextProvider> {
            // Returns the shared live sets themselves, so callers see later registrations. Any
            // type other than 1 or 2 gets a fresh empty set.
            return when (invokeType) {
                1 -> beforeContextProviders
                2 -> afterContextProviders
                else -> linkedSetOf()
            }
        }

        @JvmStatic
        fun isDebug(): Boolean = isDebug

        @JvmStatic
        fun isEnabled(): Boolean = enabled

        @JvmStatic
        fun isInitSucc(): Boolean {
            return isInitSucc
        }

        fun getStatusValue(key: String): Any {
            return SignalCenter.getSignalValue(key)
        }
    }


    override fun updateSettings() {}

    override fun init(
        appInfo: AppInfo,
        proxy: CommonProxy,
        settings: ApiCallingConfig?,
        callback: Void?
    ) {
        // Null settings leave enabled as it was and isInitSucc false.
        if (settings == null) {
            return
        }
        enabled = settings.enable
        // When settings disable the feature, sampling and reporting are never configured and
        // isInitSucc stays false.
        if (!settings.enable) return
        isDebug = appInfo.isDebug
        // Rate 1.0 makes hitSample return true for every key in both namespaces.
        if (isEnableAll) {
            ApiSampleRateManager.init(ApiSampleRateManager.NAMESPACE_API, mapOf(ApiSampleRateManager.KEY_DEFAULT to 1.0))
            ApiSampleRateManager.init(
                ApiSampleRateManager.NAMESPACE_STACK,
                mapOf(ApiSampleRateManager.KEY_DEFAULT to 1.0)
            )
        } else {
            ApiSampleRateManager.init(ApiSampleRateManager.NAMESPACE_API, settings.apiSample)
            ApiSampleRateManager.init(ApiSampleRateManager.NAMESPACE_STACK, settings.stackSample)
        }
        ReportManager.init(
            appInfo.application as Context,
            proxy.eventMonitor,
            settings.period,
            settings.reportFields
        )
        // This is set last, so it becomes true only after both managers' init calls return.
        isInitSucc = true
    }

    override fun registerApiContextProvider(contextProvider: IApiContextProvider) {
        // The lock is shared by all providers, so it orders every register and unregister call.
        synchronized(Companion) {
            // 0: both before and after, 1: before only, otherwise after only
            when (contextProvider.invokeType()) {
                0 -> {
                    beforeContextProviders.add(contextProvider)
                    afterContextProviders.add(contextProvider)
                }

                1 -> {
                    beforeContextProviders.add(contextProvider)
                }

                else -> {
                    afterContextProviders.add(contextProvider)
                }
            }
            if (isDebug()) {
                Log.d(TAG, "registerApiContextProvider: $contextProvider")
            }
        }

    }

    /**
     * Removing from both sets covers every invokeType. A provider that was never registered is a
     * no-op.
     */
    override fun unregisterApiContextProvider(contextProvider: IApiContextProvider) {
        synchronized(Companion) {
            beforeContextProviders.remove(contextProvider)
            afterContextProviders.remove(contextProvider)
        }
    }

}
