package com.bytedance.pumbaa.hybrid.impl.jsb

import com.bytedance.pumbaa.hybrid.base.BridgeConfig
import com.bytedance.pumbaa.hybrid.base.jsb.IBridgeInterceptor
import com.lynx.jsbridge.LynxModule
import com.lynx.react.bridge.Callback
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the bridge interceptors and hands each captured JSI call to the Web or the Lynx bridge
 * manager, by the kind of object called.
 */
class BridgeHookDispatcher {

    companion object {
        /**
         * The bridge hook config given at init; its ignore list applies to Lynx bridge calls.
         */
        @Volatile
        var config: BridgeConfig? = null
    }

    val chain = CopyOnWriteArrayList<IBridgeInterceptor>()

    private val webManager = WebBridgeManager(this)
    private val lynxManager = LynxBridgeManager(this)

    /**
     * metaInfo: the JSI module (class name with "/"), the method name and its JVM descriptor.
     * Returns true when an interceptor stops the call.
     */
    fun onInvoke(jsiObject: Any?, metaInfo: Array<String>, params: Array<Any?>): Boolean {
        if (config?.isEnable != true) return false
        return if (jsiObject is LynxModule) lynxManager.hookParams(jsiObject, metaInfo, params)
        else webManager.hookParams(jsiObject, metaInfo, params)
    }

    fun onReturn(jsiObject: Any?, returnValue: Any?, metaInfo: Array<String>) {
        if (config?.isEnable != true) return
        if (jsiObject is LynxModule) lynxManager.hookReturn(returnValue, metaInfo)
        else webManager.hookReturn(returnValue, metaInfo)
    }

    fun onLynxCallback(callback: Callback?, params: Array<Any?>) {
        if (config?.isEnable != true) return
        lynxManager.hookCallback(callback, params)
    }

    fun onWebCallback(script: String?) {
        if (config?.isEnable != true) return
        webManager.hookCallback(script, null)
    }
}
