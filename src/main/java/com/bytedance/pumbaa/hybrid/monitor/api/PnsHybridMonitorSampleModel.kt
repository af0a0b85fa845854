/*
 * Holds one sampling value per monitored area (webview, jsb, jsinjection), mapped from JSON by
 * Gson field names.
 */
package com.bytedance.pumbaa.hybrid.monitor.api

import com.google.gson.annotations.SerializedName

data class PnsHybridMonitorSampleModel(
  @SerializedName("webview")
  var webview: Double = 0.01,

  @SerializedName("jsb")
  var jsb: Double = 0.01,

  @SerializedName("jsinjection")
  var jsinjection: Double = 0.01
)
