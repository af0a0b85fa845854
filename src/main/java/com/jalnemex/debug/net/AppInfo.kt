/*
 * Gson payload describing the running app and sandbox. @SerializedName fixes each JSON key. With
 * Gson's default settings the nullable fields are left out when null.
 */
package com.jalnemex.debug.net

import com.google.gson.annotations.SerializedName

data class AppInfo(
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("app_name") val appName: String,
    @SerializedName("app_id") val appID: String,
    @SerializedName("platform") val platform: String = "android",
    @SerializedName("sandbox_version") val sandboxVersion: String,
    @SerializedName("app_channel") val appChannel: String?,
    @SerializedName("is_regression_test") val isRegressionTest: Boolean?,
    @SerializedName("store_region") val storeRegion: String?
)
