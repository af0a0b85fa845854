/*
 * Holds two domain lists read by Gson from the keys default and ttp, each empty by default.
 */
package com.bytedance.lvpro.ttp.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DomainConfig(
    @SerializedName("default") val default: List<String> = emptyList(),
    @SerializedName("ttp") val ttp: List<String> = emptyList()
) {
}
