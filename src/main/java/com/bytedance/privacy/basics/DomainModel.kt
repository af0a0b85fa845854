package com.bytedance.privacy.basics

import com.google.gson.annotations.SerializedName

/**
 * The app's own domains, as second-level domains (e.g. "example.com"). Dynamic domains are the
 * ones TNC dispatch may move; static ones are fixed. Defaults are empty lists.
 */
data class DomainModel(
    @SerializedName("dynamic_domain_config")
    val dynamicDomainConfig: DomainConfig? = DomainConfig(),
    @SerializedName("static_domain_config")
    val staticDomainConfig: DomainConfig? = DomainConfig()
) {
    data class DomainConfig(
        @SerializedName("default_domains")
        val defaultDomains: List<String>? = emptyList(),
        @SerializedName("ttp_domains")
        val ttpDomains: List<String>? = emptyList()
    )
}
