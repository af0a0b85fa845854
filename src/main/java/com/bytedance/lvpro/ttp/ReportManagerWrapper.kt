/*
 * Turns an event's argument map into a JSON string and hands it, with the event name, to the
 * native reporter, logging success or a caught failure.
 */
package com.bytedance.lvpro.ttp

import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.lvpro.jni_bridge.NativeProxy
import com.bytedance.lvpro.network.INativeInterfaceProvider
import org.json.JSONObject

object ReportManagerWrapper {

    private val sNativeInterface = NativeProxy.create(INativeInterfaceProvider::class.java)

    fun onEvent(eventName: String, argument: HashMap<String, Any?>?) {
        // Arguments are logged only when this is not an out build.
        if (com.bytedance.lvpro.ttp.AppContext.isOutBuild.not()) {
            ByteInfoLogger.d(
                "ReportInject",
                "Report event: $eventName, argument: $argument"
            )
        }

        // A null map becomes an empty string and an empty map becomes "{}"; entries with null
        // values are dropped, since JSONObject.put removes the key for null.
        val jsonString = argument?.let {
            val jsonObject = JSONObject()
            for ((key, value) in it) {
                jsonObject.put(key, value)
            }
            jsonObject.toString()
        } ?: ""
        try {
            sNativeInterface.nativeReportEvent(eventName, jsonString)
            ByteInfoLogger.d(
                "ReportInject",
                "Successfully reported event: $eventName"
            )
        } catch (e: Exception) {
            ByteInfoLogger.e(
                "ReportInject",
                "Failed to report event: $eventName",
                e
            )
        }
    }
}
