package com.bytedance.pumbaa.hybrid.inner.base.utils

import android.net.Uri

/**
 * A url split into the parts the hybrid reports use.
 *
 * @param url the url as given
 * @param schema scheme, host and path without query or fragment
 * @param scheme the scheme, lower case
 * @param domain the host
 * @param slDomain the last two labels of the host ("b.example.com" gives "example.com")
 * @param path the path, "" when there is none
 * @param query the query parameters (first value of each name), null when there are none
 */
data class FormatSchema(
    val url: String,
    val schema: String,
    val scheme: String?,
    val domain: String?,
    val slDomain: String?,
    val path: String,
    val query: Map<String, String>?
)

object SchemaFormatter {

    /**
     * Null for a null or blank url and for one without a scheme.
     */
    fun format(url: String?): FormatSchema? {
        if (url.isNullOrBlank()) return null
        return runCatching {
            val uri = Uri.parse(url.trim())
            val scheme = uri.scheme?.lowercase() ?: return null
            val host = uri.host
            val path = uri.path ?: ""
            val query = if (uri.isHierarchical) {
                uri.queryParameterNames.takeIf { it.isNotEmpty() }
                    ?.associateWith { uri.getQueryParameter(it) ?: "" }
            } else null
            val schema = if (host != null) "$scheme://$host$path" else "$scheme:${uri.schemeSpecificPart.substringBefore('?')}"
            FormatSchema(url, schema, scheme, host, host?.let { slDomainOf(it) }, path, query)
        }.getOrNull()
    }

    private fun slDomainOf(host: String): String {
        val labels = host.split('.')
        return if (labels.size <= 2) host else labels.takeLast(2).joinToString(".")
    }
}
