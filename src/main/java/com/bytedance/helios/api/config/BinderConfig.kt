/*
 * A Gson-mapped tree: BinderConfig holds InterestBinder entries, each with its Method list, one
 * ShareConfig with its ShareBinder list, and the provider configs. Every parameter has a default,
 * so Kotlin also emits a no-argument constructor, and a JSON key that is missing keeps its default
 * instead of becoming null.
 */
package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * Binder-call monitoring: the interfaces and methods watched (with their data types, API ids and
 * sample rates; a method rate below 0 takes its interface's), the share (app-to-app) monitoring
 * and the content providers watched.
 */
data class BinderConfig(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("interest_binders") val interestBinders: List<InterestBinder> = emptyList(),
    @SerializedName("share_config") val shareConfig: ShareConfig = ShareConfig(),
    @SerializedName("interest_providers") val interestProviders: List<InterestContentProviderConfig> = emptyList()
) {
    /**
     * Rates default to 0.0, and that is the value a Method inherits when it leaves its own rate
     * unset.
     */
    data class InterestBinder(
        @SerializedName("interface_name") val interfaceName: String = "",
        @SerializedName("methods") val methods: List<Method> = emptyList(),
        @SerializedName("data_types") val dataTypes: List<String> = emptyList(),
        @SerializedName("monitor_normal") val monitorNormal: Double = 0.0,
        @SerializedName("monitor_error") val monitorError: Double = 0.0,
        @SerializedName("need_pre_analysis") val needPreAnalysis: Boolean = false
    )

    /**
     * The rates default to -1.0 so an unset one falls back. For example, with interface
     * monitor_normal 0.2 and no method value, the method reads -1.0 and 0.2 applies. dataTypes is
     * null when the key is absent, whereas an empty list comes only from JSON [].
     */
    data class Method(
        @SerializedName("name") val name: String = "",
        @SerializedName("data_types") val dataTypes: List<String>? = null,
        @SerializedName("api_ids") val apiIds: List<Int> = emptyList(),
        @SerializedName("monitor_normal") val monitorNormal: Double = -1.0,
        @SerializedName("monitor_error") val monitorError: Double = -1.0,
        @SerializedName("skip_sys_calls") val skipSysCalls: List<String> = emptyList()
    )

    /**
     * maskValue defaults to true, unlike the other switches in this tree, and both rates default
     * to 0.0.
     */
    data class ShareConfig(
        @SerializedName("skip_actions") val skipActions: List<String> = emptyList(),
        @SerializedName("skip_providers") val skipProviders: List<String> = emptyList(),
        @SerializedName("monitor_rate") val monitorRate: Double = 0.0,
        @SerializedName("report_rate") val reportRate: Double = 0.0,
        @SerializedName("mask_value") val maskValue: Boolean = true,
        @SerializedName("interest_binders") val interestBinders: List<ShareBinder> = emptyList()
    )

    /**
     * Methods are listed by name only, with no per-method rates or data types, unlike Method.
     */
    data class ShareBinder(
        @SerializedName("interface_name") val interfaceName: String = "",
        @SerializedName("methods") val methods: List<String> = emptyList(),
        @SerializedName("need_pre_analysis") val needPreAnalysis: Boolean = false
    )
}
