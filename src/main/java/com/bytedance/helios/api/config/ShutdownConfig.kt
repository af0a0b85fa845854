package com.bytedance.helios.api.config

import com.google.gson.annotations.SerializedName

/**
 * Allow-list (domain exemption) control: the domains of each party, what to do with requests to
 * other domains, and how often the details of a fuse or a modification are uploaded.
 */
data class ShutdownConfig(
    @SerializedName("enable_domain_cache") val enableDomainCache: Boolean = false,
    @SerializedName("url_replace") val urlReplace: Boolean = false,
    @SerializedName("fuse_upload_sample_rate") val fuseUploadSampleRate: Double = 0.0,
    @SerializedName("modify_upload_sample_rate") val modifyUploadSampleRate: Double = 0.0,
    @SerializedName("one_party_domains") val onePartyDomains: Set<String> = emptySet(),
    @SerializedName("third_party_domains") val thirdPartyDomains: Set<String> = emptySet(),
    @SerializedName("regression_domains") val regressionDomains: Set<String> = emptySet(),
    @SerializedName("hybrid_allow_list_action") val hybridAllowListAction: String? = null,
    @SerializedName("native_allow_list_action") val nativeAllowListAction: String? = null,
    @SerializedName("auto_replace_http") val autoReplaceHttp: Boolean = false,
    @SerializedName("control_webview_with_no_url") val controlWebviewWithNoUrl: Boolean = false,
    @SerializedName("report_stack") val reportStack: Boolean = false
)
