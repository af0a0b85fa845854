/*
 * Holds report-key constants and stateless helpers for reading headers and matching values in
 * response bodies.
 */
package com.bytedance.privacy.dispatch.monitor

internal object MonitorUtil {

    const val TAG = "MonitorUtil"

    const val REPLACE_HIT_KEYS = "replace_hit_keys"

    const val NETWORK_LOG_ID = "x-tt-logid"

    const val TNC_DOMAIN_KEY = "tnc_domain"

    const val TNC_PATH_KEY = "tnc_path"

    /**
     * Looks up the key exactly as given and returns the first non-empty value, or null if there
     * are no headers, no entry, or only empty strings.
     */
    fun getHeaderValue(headers: Map<String, List<String>>?, key: String): String? {
        headers ?: return null
        val headerList = headers[key] ?: return null
        for (item in headerList) {
            if (item.isNotEmpty()) {
                return item
            }
        }
        return null
    }

    /**
     * For example, markType "hit" and key "phone" give "phone(hit)".
     */
    fun generateMarkKey(markType: String, key: String): String {
        return "$key($markType)"
    }

    /**
     * Matches only values that appear as a whole JSON-like token after stripping all whitespace.
     * For body {"a": "123"}, the stripped text {"a":"123"} contains "123" with quotes on both
     * sides and matches, while body "x1234" fails the delimiter check.
     */
    fun checkValidBodyValue(body: String, check: String): Boolean {
        if (check.isEmpty() || !body.contains(check)) return false
        val onlyContentChecker = body.replace("\\s".toRegex(), "")
        val onlyContentCheck = check.replace("\\s".toRegex(), "")
        if (onlyContentCheck.isEmpty()) return false
        val bodyCheckRegex = """[",\[:]${Regex.escape(onlyContentCheck)}[",\]}]"""
        return Regex(bodyCheckRegex).containsMatchIn(onlyContentChecker)
    }
}
