/*
 * Reads the cross-thread stack settings, copies them into the transmit SDK's ConfigCenter and
 * StackManager globals, and then starts StackManager and TransmitSDKManager. init must run before
 * anything else here, because it replaces the default config and then pushes it into the SDK. The
 * switches are assigned before either SDK init call runs. When the build is not an out build, init
 * also starts a background thread that fetches the current cross-thread stack info and logs it.
 */
package com.bytedance.privacy.pumbaa.adapter.thread

import com.bytedance.bpea.transmit.ConfigCenter
import com.bytedance.bpea.transmit.StackManager
import com.bytedance.bpea.transmit.TransmitSDKManager
import com.bytedance.bpea.transmit.delegate.BPEAThread
import com.bytedance.privacy.pumbaa.adapter.PumbaaManager
import com.bytedance.privacy.pumbaa.adapter.api.PumbaaConfig
import com.bytedance.privacy.pumbaa.adapter.api.settings.CrossThreadStackConfig

class CrossThreadStackMonitor {

    /**
     * Holds a default CrossThreadStackConfig until init replaces it with the value from settings;
     * the private setter means only this class can reassign it.
     */
    var config = CrossThreadStackConfig()
        private set

    fun init(pumbaaConfig: PumbaaConfig) {
        // The settings getter is invoked once per init call, so config is a snapshot taken at that
        // moment.
        config = pumbaaConfig.pumbaaSettingsModel.pumbaaSettingsGetter.invoke().crossThreadStackConfig
        if (!PumbaaManager.config.isOutBuild) {
            pumbaaConfig.log.d(TAG, "init cross thread stack monitor with config: $config")
        }
        // Runs before StackManager.init and TransmitSDKManager.init, so the SDK globals already
        // carry these values when both inits execute.
        loadConfig()
        StackManager.init()
        TransmitSDKManager.init()
        if (!pumbaaConfig.isOutBuild) {
            showCrossThreadStack(pumbaaConfig)
        }
    }

    /**
     * A one-way copy: changing config later does not reach ConfigCenter or StackManager unless
     * this runs again.
     */
    private fun loadConfig() {
        ConfigCenter.enable = config.enable
        ConfigCenter.enableThreadHook = config.enableThreadHook
        ConfigCenter.enableHandlerThreadHook = config.enableHandlerThreadHook
        ConfigCenter.enableAsyncTaskHook = config.enableAsyncTaskHook
        ConfigCenter.enableHandlerHook = config.enableHandlerHook
        ConfigCenter.enableThreadPoolHook = config.enableThreadPoolHook
        ConfigCenter.enableCoroutineHook = config.enableCoroutineHook
        ConfigCenter.enableTimerHook = config.enableTimerHook
        ConfigCenter.enableIntentServiceHook = config.enableIntentServiceHook
        ConfigCenter.enableJobIntentServiceHook = config.enableJobIntentServiceHook
        ConfigCenter.enableWorkManagerHook = config.enableWorkManagerHook
        ConfigCenter.enableHandlerReflectHook = config.enableHandlerReflectHook
        ConfigCenter.handlerOptimizeMode = config.handlerOptimizeMode
        StackManager.enableCollectStack = config.enableCollectStack
        StackManager.stackMaxCount = config.stackMaxCount
        StackManager.stackCollectMode = config.stackCollectMode
        StackManager.stackSamplingRate = config.stackSamplingRate
        StackManager.stackSource = "stack_source"
    }

    /**
     * Runs on a BPEAThread and passes true to getCrossThreadStackInfo. It logs only when the stack
     * list is non-null and holds exactly two entries; a null list or any other size logs nothing.
     */
    private fun showCrossThreadStack(config: PumbaaConfig) {
        BPEAThread {
            val crossThreadStackInfo = StackManager.getCrossThreadStackInfo(true)
            val stackList = crossThreadStackInfo.stackList
            if (stackList != null && stackList.size == 2) {
                config.log.d(TAG, "cross thread stack: " + crossThreadStackInfo.stackList)
            }
        }.start()
    }
    companion object {
        private const val TAG = "Pumbaa_LOG-"
    }
}
