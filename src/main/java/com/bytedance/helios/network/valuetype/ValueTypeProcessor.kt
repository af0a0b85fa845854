package com.bytedance.helios.network.valuetype

/**
 * Tells what kinds of personal data a field value looks like (an e-mail address, a phone number,
 * an IP address, a UUID, a long numeric id, a URL); null when it looks like none.
 */
object ValueTypeProcessor {
    private val matchers = linkedMapOf(
        "email" to Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$"),
        "ip" to Regex("^((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)$"),
        "uuid" to Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$"),
        "phone" to Regex("^\\+?\\d[\\d -]{6,14}\\d$"),
        "numeric_id" to Regex("^\\d{15,20}$"),
        "url" to Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$"),
    )

    @JvmStatic
    fun valueMatch(value: String): Set<String>? {
        if (value.isBlank()) return null
        val types = matchers.filterValues { it.matches(value) }.keys
        return types.ifEmpty { null }
    }
}
