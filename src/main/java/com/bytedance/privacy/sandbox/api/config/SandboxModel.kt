/*
 * Holds the sandbox configuration that Gson reads from JSON: event sample rates, the app2app,
 * network and web-router policies, and an integer native report strategy.
 */
package com.bytedance.privacy.sandbox.api.config

import com.bytedance.privacy.sandbox.api.channel.app2app.App2AppModel
import com.bytedance.privacy.sandbox.api.channel.network.NetworkModel
import com.bytedance.privacy.sandbox.api.channel.webrouter.WebRouterModel
import com.bytedance.privacy.sandbox.api.report.EventSampleRateModel
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor, and Gson keeps
 * these defaults for keys missing from the JSON.
 */
data class SandboxModel(
    //采样率
    @SerializedName("event_sample_rate")
    var sampleRate: EventSampleRateModel = EventSampleRateModel(),
    //app2app策略
    @SerializedName("app2app_config")
    var app2AppModel: App2AppModel = App2AppModel(),
    //网络拦截策略
    @SerializedName("network_config")
    var networkModel: NetworkModel = NetworkModel(),
    //web路由策略
    @SerializedName("web_router_config")
    var webRouterModel: WebRouterModel = WebRouterModel(),
    //native上报策略
    @SerializedName("native_report_strategy")
    var strategy: Int = 0
)
