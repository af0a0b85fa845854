package com.bytedance.helios.network

import com.bytedance.helios.network.api.service.ReplaceConfig
import okhttp3.HttpUrl

/**
 * The query and scheme edits that the OkHttp and TTNet client services apply to a request's URL;
 * each returns whether it changed anything.
 */
internal fun HttpUrl.Builder.addQueries(queries: Map<String, String>): Boolean {
    queries.forEach { (k, v) -> setQueryParameter(k, v) }
    return queries.isNotEmpty()
}

internal fun HttpUrl.Builder.removeQueries(keys: List<String>): Boolean {
    val present = keys.filter { build().queryParameter(it) != null }
    present.forEach { removeAllQueryParameters(it) }
    return present.isNotEmpty()
}

internal fun HttpUrl.Builder.replaceQueries(configs: Map<String, ReplaceConfig>): Boolean {
    val built = build()
    var changed = false
    configs.forEach { (key, config) ->
        val values = built.queryParameterValues(key)
        if (values.isEmpty()) return@forEach
        changed = true
        removeAllQueryParameters(key)
        values.forEach { value ->
            if (config.target == "key") addQueryParameter(config.value, value)
            else addQueryParameter(key, config.value)
        }
    }
    return changed
}

internal fun HttpUrl.Builder.replaceScheme(configs: Map<String, ReplaceConfig>): Boolean {
    val config = configs[build().scheme] ?: return false
    scheme(config.value)
    return true
}

/**
 * The cookie edits (name to new value, null to remove) that replace the request's [cookies] as
 * [configs] say: a "key" target renames the cookie, any other target changes its value.
 */
internal fun replaceCookieEdits(cookies: Map<String, String>, configs: Map<String, ReplaceConfig>): Map<String, String?> {
    val edits = LinkedHashMap<String, String?>()
    configs.forEach { (key, config) ->
        val value = cookies[key] ?: return@forEach
        if (config.target == "key") {
            edits[key] = null
            edits[config.value] = value
        } else {
            edits[key] = config.value
        }
    }
    return edits
}
