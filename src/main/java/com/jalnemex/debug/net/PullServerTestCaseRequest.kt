/*
 * Gson body nesting PageInfo under page and AppInfo under app, plus optional channel, dataflow id,
 * experiment group and rule hash strings.
 */
package com.jalnemex.debug.net

import com.google.gson.annotations.SerializedName

data class PullServerTestCaseRequest(
    @SerializedName("page") val pageInfo: PageInfo,
    @SerializedName("app") val appInfo: AppInfo,
    @SerializedName("channel") val channel: String?,
    @SerializedName("dataflow_id") val dfid: String?,
    @SerializedName("experiment_group") val experimentGroup: String?,
    @SerializedName("rule_hash") val ruleHash: String?
)
