package com.bytedance.privacy.basics

import android.net.Uri

object DomainUtils {

    /**
     * Puts "https://" in front of a URL that has no scheme; "" stays "".
     */
    fun addHttpsPrefix(url: String): String {
        if (url.isEmpty() || url.contains("://")) {
            return url
        }
        return "https://$url"
    }

    /**
     * True when the URL's host is under none of the app's own domains in [domainModel] (dynamic
     * and static, default and TTP); null when that cannot be told (no URL, no host, no model).
     */
    fun isThirdPartyDomain(url: String?, domainModel: DomainModel?): Boolean? {
        if (url.isNullOrEmpty() || domainModel == null) {
            return null
        }
        val host = Uri.parse(addHttpsPrefix(url.trim())).host?.lowercase()
        if (host.isNullOrEmpty()) {
            return null
        }
        val ownDomains = listOfNotNull(
            domainModel.dynamicDomainConfig?.defaultDomains,
            domainModel.dynamicDomainConfig?.ttpDomains,
            domainModel.staticDomainConfig?.defaultDomains,
            domainModel.staticDomainConfig?.ttpDomains
        ).flatten()
        return ownDomains.none { domain ->
            val own = domain.lowercase()
            own.isNotEmpty() && (host == own || host.endsWith(".$own"))
        }
    }
}
