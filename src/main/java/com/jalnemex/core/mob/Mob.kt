package com.jalnemex.core.mob

import android.os.SystemClock
import com.jalnemex.core.api.ITTKOrbuRequest
import org.json.JSONObject

object MobUtils {
    @JvmStatic
    fun getCurMillis(): Long = SystemClock.uptimeMillis()

    @JvmStatic
    fun getCurThreadMillis(): Long = SystemClock.currentThreadTimeMillis()
}

/** Where the host reports the SDK's events. */
interface ITTKEventReport {
    fun onEvent(eventName: String, params: JSONObject?)

    fun onError(t: Throwable)

    fun onTTKRequest(request: ITTKOrbuRequest<*>, hasDataFlowId: Boolean)

    /** True when an event of this name is to be dropped by sampling. */
    fun hitSampleDrop(eventName: String): Boolean
}

/** Told about every request the native network validator checked. */
interface ITTKNativeCallback {
    fun onNativeNetworkEvent(
        method: String?,
        url: String?,
        headers: String?,
        body: String?,
        dfid: String?,
        status: Int,
        interceptCost: Int,
        isHardBlockMode: Boolean,
        isBlocked: Boolean,
    )
}
