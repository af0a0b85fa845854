/*
 * Bundles a uuid, an AppInfo and TestCaseReplayData entries in separate failure and success lists,
 * plus nullable strings. Because the JSON keys come from the annotations, renaming a property
 * leaves the wire format unchanged.
 */
package com.jalnemex.debug.net

import com.google.gson.annotations.SerializedName

data class TestCaseReplayResultRequest(
    @SerializedName("uuid")
    val uuid: String,
    @SerializedName("info")
    val appInfo: AppInfo,
    @SerializedName("failure_report_list")
    val failCase: List<TestCaseReplayData>,
    @SerializedName("success_report_list")
    val successCase: List<TestCaseReplayData>,
    @SerializedName("extra")
    val extra: String?,
    @SerializedName("experiment_group")
    val experimentGroup: String?,
)
