package com.bytedance.privacy.basics

import com.google.gson.annotations.SerializedName

/**
 * Dispatch settings: which URLs decide the dispatch state, which host fragments mark a TTP
 * domain, where interception is switched on and which URLs are always allowed. Defaults: no
 * domains, interception off.
 */
data class DispatchModel(
    /** Substrings of a URL that mark it as a TTP domain. */
    @SerializedName("domain_symbols")
    val domainSymbols: List<String>? = emptyList(),
    /** URLs whose TNC dispatch result decides the dispatch state. */
    @SerializedName("dispatch_domains")
    val dispatchDomains: List<String>? = emptyList(),
    @SerializedName("intercept_enable_config")
    val interceptEnableConfig: InterceptEnableConfig? = InterceptEnableConfig(),
    @SerializedName("allow_domain_config")
    val allowDomainConfig: AllowDomainConfig? = AllowDomainConfig()
) {
    data class InterceptEnableConfig(
        @SerializedName("dynamic_enable")
        val dynamicEnable: EnableConfig? = EnableConfig(),
        @SerializedName("static_enable")
        val staticEnable: EnableConfig? = EnableConfig()
    )

    data class EnableConfig(
        @SerializedName("non_out_build_enable")
        val nonOutBuildEnable: Boolean? = false,
        @SerializedName("out_build_enable")
        val outBuildEnable: Boolean? = false
    )

    /**
     * Allowed URLs without query ("scheme://host/path"), per build type.
     */
    data class AllowDomainConfig(
        @SerializedName("non_out_build_domains")
        val nonOutBuildDomains: List<String>? = emptyList(),
        @SerializedName("out_build_domains")
        val outBuildDomains: List<String>? = emptyList()
    )
}
