package com.bytedance.privacy.sandbox.channel.network.helper

import com.bytedance.privacy.dispatch.utils.DispatchUtils

object NetworkHelper {

    /**
     * The first non-empty value of the header; the name is matched exactly first, then ignoring
     * case. Null when there is no such value.
     */
    @JvmStatic
    fun getHeadersValue(headers: Map<String, List<String?>?>?, key: String): String? {
        headers ?: return null
        val values = headers[key] ?: headers.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value
        return values?.firstOrNull { !it.isNullOrEmpty() }
    }

    /**
     * True when the domain (or URL) is under none of the app's own domains of the dispatch domain
     * model; null when that cannot be told.
     */
    @JvmStatic
    fun isThirdPartyDomain(domain: String): Boolean? = DispatchUtils.isThirdPartyDomain(domain)
}
