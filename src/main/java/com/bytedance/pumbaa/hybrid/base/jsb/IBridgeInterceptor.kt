package com.bytedance.pumbaa.hybrid.base.jsb

/**
 * Told of each JS bridge call: when it is invoked (true stops the call), when it returns and when
 * the client calls back with its result.
 */
interface IBridgeInterceptor {

    fun onBridgeInvoke(bridgeInfo: BridgeInfo): Boolean

    fun afterBridgeInvoke(bridgeInfo: BridgeInfo)

    fun onBridgeCallback(bridgeInfo: BridgeInfo)
}
