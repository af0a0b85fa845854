/*
 * Gives the frequency, RSSI and link speed of the current Wi-Fi connection. Each getter fetches a
 * fresh WifiInfo through getConnectionInfo, which reports the call to the hook before and after
 * it. A rule that intercepts the call supplies the WifiInfo in place of the system.
 */
package com.bytedance.pns.wrapper.wifi

import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook

/**
 * Connection-info getters that read WifiManager.getConnectionInfo through the Helios hook, so a
 * rule can intercept the call; each returns null when there is no WifiInfo.
 */
object WifiManagerWrapper {
    /**
     * Passed to both preInvoke and postInvoke so that the hook pairs the two reports.
     */
    const val getConnectionInfoApiId = 102301

    @JvmStatic
    fun getFrequency(manager: WifiManager): Int? = getConnectionInfo(manager)?.frequency

    @JvmStatic
    fun getRssi(manager: WifiManager): Int? = getConnectionInfo(manager)?.rssi

    @JvmStatic
    fun getLinkSpeed(manager: WifiManager): Int? = getConnectionInfo(manager)?.linkSpeed

    private fun getConnectionInfo(manager: WifiManager): WifiInfo? {
        val hook = HeliosApiHook()
        val args = arrayOf<Any?>()
        val owner = "android/net/wifi/WifiManager"
        // The JVM descriptor of getConnectionInfo: it takes no arguments and returns WifiInfo.
        val extra = ExtraInfo(false, "()Landroid/net/wifi/WifiInfo;", WifiManagerWrapper::class.java.name)
        val event = hook.preInvoke(getConnectionInfoApiId, owner, "getConnectionInfo", manager, args, "android.net.wifi.WifiInfo", extra)
        // When the call is intercepted, the system call is skipped. postInvoke gets null and
        // false, and the rule's value from the event is returned.
        if (event.isIntercept) {
            hook.postInvoke(null as WifiInfo?, getConnectionInfoApiId, owner, "getConnectionInfo", manager, args, extra, false)
            return event.getReturnValue() as WifiInfo?
        }
        val result = manager.connectionInfo
        hook.postInvoke(result, getConnectionInfoApiId, owner, "getConnectionInfo", manager, args, extra, true)
        return result
    }
}
