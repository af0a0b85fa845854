/*
 * Exposes extension functions on android.net.wifi.WifiManager that return the frequency, RSSI and
 * link speed of the current connection, each run inside executeWrapperCall for logging. When
 * SystemApiManager.enableSystemApi2 is true the value comes from WifiManagerWrapper; otherwise it
 * is read from a WifiInfo fetched by hookedGetConnectionInfo, which wraps getConnectionInfo in
 * HeliosApiHook preInvoke and postInvoke. On that native route, each getter returns null whenever
 * the WifiInfo is null.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import android.net.wifi.WifiInfo
import com.bytedance.pns.wrapper.wifi.WifiManagerWrapper
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

object WifiManager {
    private const val TAG = "Sandbox_LOG-WifiManagerWrapper"

    /**
     * Each getter fetches its own WifiInfo, so reading all three values on the native route makes
     * three separate hooked getConnectionInfo calls.
     */
    fun android.net.wifi.WifiManager.getFrequency(): Int? {
        return executeWrapperCall(
            tag = TAG,
            methodName = "getFrequency",
            arguments = ""
        ) {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=wifiWrapper, method=getFrequency")
                WifiManagerWrapper.getFrequency(this)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=getFrequency")
                val info = hookedGetConnectionInfo(
                    this,
                    "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhp20pdxHycs9g5MA=="
                )
                // Gives null only when info is null; otherwise it returns the WifiInfo's frequency
                // as is.
                info?.frequency
            }
        }
    }

    /**
     * Follows the same two routes as getFrequency, taking rssi from the fetched WifiInfo on the
     * native route.
     */
    fun android.net.wifi.WifiManager.getRssi(): Int? {
        return executeWrapperCall(
            tag = TAG,
            methodName = "getRssi",
            arguments = ""
        ) {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=wifiWrapper, method=getRssi")
                WifiManagerWrapper.getRssi(this)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=getRssi")
                val info = hookedGetConnectionInfo(
                    this,
                    "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhp20pdxHycs9g5MA=="
                )
                info?.rssi
            }
        }
    }

    /**
     * Follows the same two routes as getFrequency, taking linkSpeed from the fetched WifiInfo on
     * the native route.
     */
    fun android.net.wifi.WifiManager.getLinkSpeed(): Int? {
        return executeWrapperCall(
            tag = TAG,
            methodName = "getLinkSpeed",
            arguments = ""
        ) {
            if (SystemApiManager.enableSystemApi2) {
                logWrapperDebug(TAG, "route=wifiWrapper, method=getLinkSpeed")
                WifiManagerWrapper.getLinkSpeed(this)
            } else {
                logWrapperDebug(TAG, "route=systemNative, method=getLinkSpeed")
                val info = hookedGetConnectionInfo(
                    this,
                    "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhp20pdxHycs9g5MA=="
                )
                info?.linkSpeed
            }
        }
    }

    // Calls WifiManager.getConnectionInfo through the Helios hook so the call can be intercepted.
    @JvmStatic
    private fun hookedGetConnectionInfo(
        manager: android.net.wifi.WifiManager,
        callerA: String
    ): WifiInfo? {
        val hook = com.bytedance.helios.statichook.api.HeliosApiHook()
        val args = arrayOf<Any?>()
        val desc = "()Landroid/net/wifi/WifiInfo;"
        val owner = "android/net/wifi/WifiManager"
        val name = "getConnectionInfo"
        val extra = com.bytedance.helios.statichook.api.ExtraInfo(false, desc, callerA)
        // The id and argument array passed here are repeated unchanged in both postInvoke calls
        // below.
        val event = hook.preInvoke(
            102301,
            owner,
            name,
            manager,
            args,
            "android.net.wifi.WifiInfo",
            extra
        )
        // When intercepted, getConnectionInfo is never called; the hook's return value, possibly
        // null, is returned instead, and a null makes the calling getter return null.
        if (event.isIntercept) {
            hook.postInvoke(null as WifiInfo?, 102301, owner, name, manager, args, extra, false)
            return event.getReturnValue() as WifiInfo?
        }
        // If getConnectionInfo throws, postInvoke is skipped and the exception reaches
        // executeWrapperCall.
        val result = manager.connectionInfo
        hook.postInvoke(result, 102301, owner, name, manager, args, extra, true)
        return result
    }
}
