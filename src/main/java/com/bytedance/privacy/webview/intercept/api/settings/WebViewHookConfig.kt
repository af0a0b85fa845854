/*
 * Gson-mapped WebView hook settings: domain allow and block lists for HTML pages and API calls, an
 * allowed class list, per-key JS hook switches, non-binary content types and CSP options.
 */
package com.bytedance.privacy.webview.intercept.api.settings

import com.google.gson.annotations.SerializedName
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Each list is a CopyOnWriteArrayList, so readers can iterate while another thread adds entries;
 * all default to empty, and only hookJsSwitch may be null.
 */
data class WebViewHookConfig(
    @SerializedName("allow_html_domain")
    val allowHtmlDomain: CopyOnWriteArrayList<String> = CopyOnWriteArrayList(),
    @SerializedName("allow_api_domain")
    val allowApiDomain: CopyOnWriteArrayList<String> = CopyOnWriteArrayList(),
    @SerializedName("block_html_domain")
    val blockHtmlDomain: CopyOnWriteArrayList<String> = CopyOnWriteArrayList(),
    @SerializedName("block_api_domain")
    val blockApiDomain: CopyOnWriteArrayList<String> = CopyOnWriteArrayList(),
    @SerializedName("allow_class")
    val allowClass: CopyOnWriteArrayList<String> = CopyOnWriteArrayList(),
    @SerializedName("hookJsSwitch")
    val hookJsSwitch: Map<String, Boolean>? = mutableMapOf(),
    @SerializedName("notBinaryContentTypes")
    val notBinaryContentTypes: CopyOnWriteArrayList<String> = CopyOnWriteArrayList(),
    @SerializedName("csp_enable")
    val cspEnable: CspEnableConfig = CspEnableConfig(),
) {
    // allowClass is left out of the text form
    override fun toString(): String {
        // Each list prints through its own toString as a bracketed entry list.
        return "WebViewHookConfig(allowHtmlDomain=$allowHtmlDomain, blockHtmlDomain=$blockHtmlDomain, " +
            "allowApiDomain=$allowApiDomain, blockApiDomain=$blockApiDomain, hookJsSwitch=$hookJsSwitch, " +
            "notBinaryContentTypes=$notBinaryContentTypes, cspEnable=$cspEnable)"
    }
}
