/*
 * Forwards analytics events from the native layer to the injected ITeaDepend, or to AppLogNewUtils
 * when none is given. It then logs each event at info level through ILASDKImpl's logger if one is
 * set.
 */
package com.bytedance.ilasdk.internal

import android.util.Log
import com.bytedance.ilasdk.ITeaDepend
import com.bytedance.ilasdk.jni.LogSeverity
import com.bytedance.ilasdk.jni.TeaDelegate
import com.bytedance.ilasdk.jni.ValudeWrapperVector
import com.ss.android.common.lib.AppLogNewUtils
import org.json.JSONObject

class TeaHelper(private val teaImpl: ITeaDepend? = null) : TeaDelegate(), ITeaDepend {
    override fun onEventV3(event: String, param: JSONObject?) {
        teaImpl?.onEventV3(event, param) ?: AppLogNewUtils.onEventV3(event, param)
        ILASDKImpl.logger?.print(LogSeverity.kLogInfo.swigValue(), TAG, "event: $event, params: $param")
    }

    override fun TeaEvent(event_name: String, param: ValudeWrapperVector?) {
        // A null parameter vector is sent as a null JSON object, and any failure during conversion
        // or sending is caught and logged instead of propagating.
        runCatching {
            onEventV3(event_name, param.parseJSONObject())
        }.onFailure { Log.e(TAG, "TeaEvent failed") }
    }

    companion object Companion {
        const val TAG = "TeaHelper"
    }
}
