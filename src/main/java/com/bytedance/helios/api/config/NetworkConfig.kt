package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * Network monitoring config: delays and intervals in milliseconds, fields kept out of reports,
 * the stack and inventory sampling, domain control, allow lists, data rules and isolation.
 */
data class NetworkConfig(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("before_delay_interval") val beforeDelayInterval: Long = 0L,
    @SerializedName("after_delay_interval") val afterDelayInterval: Long = 0L,
    @SerializedName("pair_cache_interval") val pairCacheInterval: Long = 1000L,
    @SerializedName("body_delay_interval") val bodyDelayInterval: Long = 500L,
    @SerializedName("cost_time_sample_rate") val costTimeSampleRate: Double = 0.0001,
    @SerializedName("report_block_list") val reportBlockList: List<String> = emptyList(),
    @SerializedName("stack_config") val stackConfig: StackConfig = StackConfig(),
    @SerializedName("inventory_config") val inventoryConfig: InventoryConfig = InventoryConfig(),
    @SerializedName("attribution_inventory_config") val attributionInventoryConfig: InventoryConfig = InventoryConfig(),
    @SerializedName("ag_control_config") val agControlConfig: AgControlConfig = AgControlConfig(),
    @SerializedName("shutdown_config") val shutdownConfig: ShutdownConfig = ShutdownConfig(),
    @SerializedName("data_config") val dataConfig: NetworkDataConfig = NetworkDataConfig(),
    @SerializedName("allow_network_id_configs") val allowNetworkIdConfigs: List<AllowNetworkIdConfig> = emptyList(),
    @SerializedName("native_interceptor_config") val nativeInterceptorConfig: NativeInterceptorConfig? = null,
    @SerializedName("use_domain_if_tnc_empty") val useDomainIfTncEmpty: Boolean = false,
    @SerializedName("auto_isolate_for_3rd") val autoIsolateFor3rd: Boolean = false,
    @SerializedName("auto_isolate_for_all_3rd") val autoIsolateForAll3rd: Boolean = false,
    @SerializedName("auto_isolate_for_1st_cdn") val autoIsolateFor1stCDN: Boolean = false,
    @SerializedName("enable_set_isolation") val enableSetIsolation: Boolean = false,
    @SerializedName("cdn_path_list") val cdnPathList: List<String> = emptyList(),
    @SerializedName("cdn_domain_list") val cdnDomainList: List<String> = emptyList(),
    @SerializedName("strategy_samples") val strategySamples: Map<String, StrategySample> = emptyMap(),
    @SerializedName("dfid_checker_config") val dfidCheckerConfig: DfidCheckerConfig? = null,
    @SerializedName("third_party_sdk_call_site") val thirdPartySDKCallSite: Set<String> = emptySet(),
    @SerializedName("allow_api_sample_rate") val allowApiSampleRate: Double = 0.0,
    @SerializedName("network_backtrace_sample_rate") val networkBacktraceSampleRate: Double = 0.0,
    @SerializedName("upload_backtrace_url") val uploadBacktraceUrl: UploadBacktraceUrl? = null,
    @SerializedName("interceptor_check_sample") val interceptorCheckSample: Double = 0.0,
    @SerializedName("parse_body") val parseBody: Boolean = false,
) {
    /**
     * Sample rate of one network strategy.
     */
    data class StrategySample(@SerializedName("sample") val sample: Double = 0.0)

    /**
     * App-to-app dataflow id checks.
     */
    data class DfidCheckerConfig(
        @SerializedName("app2app_enabled") val app2appEnabled: Boolean = false,
        @SerializedName("app2app_report_sample_rate") val app2appReportSampleRate: Double = 0.0,
        @SerializedName("stack_sample_rate") val stackSampleRate: Double = 0.0
    )

    /**
     * URL parts whose requests get their back trace uploaded.
     */
    data class UploadBacktraceUrl(@SerializedName("web_image") val webImage: List<String> = emptyList())
}
