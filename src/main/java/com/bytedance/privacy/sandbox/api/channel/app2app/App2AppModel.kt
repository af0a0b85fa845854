/*
 * Settings model for app-to-app monitoring and interception; Gson maps each property to the
 * snake_case key in its @SerializedName.
 */
package com.bytedance.privacy.sandbox.api.channel.app2app

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var with a default value, so the model can be built empty and changed in
 * place.
 */
data class App2AppModel(
    @SerializedName("enable_monitor")
    var enableMonitor: Boolean = false,
    @SerializedName("enable_intercept")
    var enableInterceptor: Boolean = false,
    @SerializedName("monitor_skip_list")
    var monitorSkipList: MonitorSkipList = MonitorSkipList(),
    @SerializedName("intercept_skip_list")
    var interceptSkipList: MutableList<String> = mutableListOf()
)
