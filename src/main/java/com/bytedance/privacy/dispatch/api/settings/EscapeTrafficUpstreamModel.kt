/*
 * Gson-mapped switch, sampling rate and escape-traffic entries, defaulting to off, zero and empty.
 */
package com.bytedance.privacy.dispatch.api.settings

import com.google.gson.annotations.SerializedName

/**
 * Not a data class, so equals compares identity, not fields.
 */
class EscapeTrafficUpstreamModel(
    @SerializedName("enable") val enable: Boolean = false,
    @SerializedName("sampling_rate") val samplingRate: Int = 0,
    @SerializedName("escape_traffic_config") val escapeTrafficConfig: List<EscapeTrafficItem> = ArrayList()
) {
    override fun toString(): String {
        return "EscapeTrafficUpstreamModel(enable=$enable, samplingRate=$samplingRate, escapeTrafficConfig=$escapeTrafficConfig)"
    }
}
