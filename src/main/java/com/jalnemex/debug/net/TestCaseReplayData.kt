/*
 * Describes one test case result for Gson: an id read from info_id, a SandboxResponse,
 * PerformanceData and a nullable extra string.
 */
package com.jalnemex.debug.net

import com.google.gson.annotations.SerializedName

data class TestCaseReplayData(
    @SerializedName("info_id")
    val id: Int,
    @SerializedName("response_payload")
    val sandboxResponse: SandboxResponse,
    @SerializedName("performance_data")
    val performanceData: PerformanceData,
    @SerializedName("extra")
    val extra: String?
)
