package com.bytedance.privacy.sandbox.api.config

import com.google.gson.annotations.SerializedName

/**
 * Every switch defaults to false, so a channel stays off unless its key is present and true. The
 * first two are var and can be changed after parsing; the rest are fixed.
 */
data class SandboxChannelSwitchConfig(
    /**
     * Whether the sandbox function of intra-application components is enabled
     */
    @SerializedName("sandbox_app_app_enable")
    var sandboxAppAppEnable: Boolean = false,

    /**
     * Whether the sandbox function of system API is enabled
     */
    @SerializedName("sandbox_system_api_enable")
    var sandboxSystemApiEnable: Boolean = false,

    /**
     * Whether the sandbox function of network data is enabled
     */
    @SerializedName("sandbox_network_enable")
    val sandboxNetworkEnable: Boolean = false,

    /**
     * Whether the sandbox function of 3p sdk is enabled
     */
    @SerializedName("sandbox_third_party_sdk_enable")
    val sandboxThirdPartySdkEnable: Boolean = false,

    /**
     * Whether the sandbox function of web scheme is enabled
     */
    @SerializedName("sandbox_web_router_enable")
    val sandboxWebRouterEnable: Boolean = false,

    /**
     * Second switch for the sandbox function of system API
     */
    @SerializedName("sandbox_system_api_enable_2")
    val sandboxSystemApiEnable2: Boolean = false
)
