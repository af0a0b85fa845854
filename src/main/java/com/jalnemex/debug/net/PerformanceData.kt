/*
 * Single cost figure carried under the JSON key total_cost.
 */
package com.jalnemex.debug.net

import com.google.gson.annotations.SerializedName

data class PerformanceData(
    @SerializedName("total_cost") val totalCost: Float
)
