/*
 * Gson-mapped model of a cold-start reply. It carries a deeplink, campaign and ad set attribution,
 * and retry hints for this launch or for good. JSON keys differ from property names through
 * SerializedName, so renaming a property does not change the wire format.
 */
package com.bytedance.vega.ug.attribute.data

import com.bytedance.vega.ug.attribute.utils.isNotNullOrEmpty
import com.google.gson.annotations.SerializedName

data class ColdStartResponse(
    @SerializedName("deeplink")
    val schema: String?,
    @SerializedName("media_source")
    val mediaSource: String?,
    @SerializedName("campaign")
    val campaignName: String?,
    @SerializedName("campaign_id")
    val campaignId: String?,
    @SerializedName("adset_id")
    val adsetId: String?,
    @SerializedName("adset")
    val adsetName: String?,
    @SerializedName("retry_backoff")
    val retryBackoff: String?,
    @SerializedName("stop_retry_this_launch")
    val stopRetryThisLaunch: Boolean,
    @SerializedName("stop_retry_forever")
    val stopRetryForever: Boolean,
    @SerializedName("current_time")
    val currentTime: Int?
) {
    /**
     * Checks only the deeplink-backed schema through isNotNullOrEmpty; attribution and retry
     * fields are ignored.
     */
    fun isNotEmpty(): Boolean = schema.isNotNullOrEmpty()
}
