/*
 * Extension functions that let network monitoring code annotate a NetworkApiEvent with report tags
 * and key/value report params, both kept in its baseEvent lists. Reads check those params before
 * recomputing anything, so results such as the dispatched domain, path and final URL are cached on
 * the event after the first lookup. checkReqValues and checkResValues match traffic-check rules
 * against headers, cookies, queries and bodies. Each hit goes through addReportEvent, which adds
 * the rule tag, appends the mark type and, where a field key exists, a mark key, then logs.
 * extendReportInfo merges tags and params from related events in the invoke context into this one.
 */
package com.bytedance.lvpro.ttp.util

import com.bytedance.frameworks.baselib.network.http.cronet.impl.TTDispatchResult
import com.bytedance.helios.api.consumer.ReportParam
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.lvpro.ttp.helper.isNotNullOrEmpty
import com.bytedance.ttnet.TTNetInit
import java.net.URL

const val NETWORK_ID_URLCON = 400001

const val NETWORK_ID_OKHTTP = 400101

const val NETWORK_ID_TTNET = 400203

/**
 * The raw and pseudonym did/uid header names below are the four keys that checkReqValues leaves
 * out of its header scan.
 */
const val DID_PSEUDONYM_ROW_KEY = "looki-pseudonym-r-did"

const val UID_PSEUDONYM_ROW_KEY = "looki-pseudonym-r-uid"

const val DID_PSEUDONYM_LOOKI_KEY = "looki-pseudonym-l-did"

const val UID_PSEUDONYM_LOOKI_KEY = "looki-pseudonym-l-uid"

const val DID_PSEUDONYM_STATUS_KEY = "looki-pseudonym-did"

const val UID_PSEUDONYM_STATUS_KEY = "looki-pseudonym-uid"

const val GAID_PSEUDONYM_STATUS_KEY = "looki-pseudonym-gaid"

const val ANDROID_ID_PSEUDONYM_STATUS_KEY = "looki-pseudonym-android-id"

const val IP_PSEUDONYM_STATUS_KEY = "looki-pseudonym-ip"

/**
 * The TTNet path is chosen only by the invoke context id, so any other id takes the non-dispatch
 * branches below.
 */
fun NetworkApiEvent.isTTNetReq(): Boolean {
    return baseEvent.invokeContext.id == NETWORK_ID_TTNET
}

/**
 * A non-empty cached tnc_domain param wins; otherwise ttUrlDispatch runs and records both
 * tnc_domain and tnc_path, so a later getTncPath call usually reads the cache instead of
 * dispatching again.
 */
fun NetworkApiEvent.getTncDomain(): String? {
    val tncDomain = getReportParamValue("tnc_domain") as? String
    if (tncDomain.isNotNullOrEmpty()) return tncDomain
    return ttUrlDispatch().tncDomain
}

fun NetworkApiEvent.getTncPath(): String? {
    val tncPath = getReportParamValue("tnc_path") as? String
    if (tncPath.isNotNullOrEmpty()) return tncPath
    return ttUrlDispatch().tncPath
}

/**
 * Builds the final URL once and caches it as tnc_final_url; any missing piece on the TTNet path
 * returns the current value, which is null or empty, without caching.
 */
fun NetworkApiEvent.getTncFinalUrl(): String? {
    var tncFinalUrl = getReportParamValue("tnc_final_url") as? String
    if (tncFinalUrl.isNotNullOrEmpty()) return tncFinalUrl
    if (isTTNetReq()) {
        val baseUrl = this.domain ?: return tncFinalUrl
        val basePath = this.path ?: return tncFinalUrl
        val finalDomain = getTncDomain() ?: return tncFinalUrl
        val finalPath = getTncPath() ?: return tncFinalUrl
        this.url?.let { tncFinalUrl = it.replace(baseUrl + basePath, finalDomain + finalPath) }
    } else {
        tncFinalUrl = this.url
    }
    if (tncFinalUrl.isNotNullOrEmpty()) {
        addReportParam(ReportParam("tnc_final_url", tncFinalUrl))
    }
    return tncFinalUrl
}

/**
 * For TTNet requests this asks TTNet to dispatch the URL and reads host and path from the returned
 * finalUrl. It records tnc_etag on success, or tnc_error with the state name otherwise. Elapsed
 * time is always stored as a metric tnc_cost.
 */
private fun NetworkApiEvent.ttUrlDispatch(): TncDispatchResult {
    val result = TncDispatchResult()
    if (isTTNetReq()) {
        val startTime = System.currentTimeMillis()
        val dispatchResult = TTNetInit.ttUrlDispatchV2(this.url, 10 * 1000)
        if (dispatchResult.dispatchState == TTDispatchResult.DispatchState.SUCCESS) {
            val finalUrl = URL(dispatchResult.finalUrl)
            result.tncDomain = finalUrl.host
            result.tncPath = finalUrl.path
            dispatchResult.etag?.let {
                addReportParam(ReportParam("tnc_etag", it))
            }
        } else {
            addReportParam(ReportParam("tnc_error", dispatchResult.dispatchState.name))
        }
        addReportParam(ReportParam("tnc_cost", System.currentTimeMillis() - startTime, "metric"))
    } else {
        // Non-TTNet requests are not dispatched, so the original domain and path serve as the
        // dispatched ones.
        result.tncDomain = this.domain
        result.tncPath = this.path
    }
    // Empty or null results are not cached, so the next getter call will dispatch again.
    if (result.tncDomain.isNotNullOrEmpty()) addReportParam(ReportParam("tnc_domain", result.tncDomain))
    if (result.tncPath.isNotNullOrEmpty()) addReportParam(ReportParam("tnc_path", result.tncPath))
    return result
}

/**
 * Tags behave as a set: a duplicate is ignored and insertion order is kept.
 */
fun NetworkApiEvent.addReportTag(reportTag: String) {
    with(baseEvent.reportTags) {
        for (tag in this) {
            if (tag == reportTag) return
        }
        add(reportTag)
    }
}

/**
 * Params are unique by key. On a match only the value is overwritten, so the old entry keeps its
 * type and no metric log is written.
 */
fun NetworkApiEvent.addReportParam(reportParam: ReportParam) {
    with(baseEvent.reportParams) {
        for (data in this) {
            if (data.key == reportParam.key) {
                // 避免重复添加，覆盖旧数据
                data.value = reportParam.value
                return
            }
        }
        add(reportParam)
        if (reportParam.type == "metric") {
            ByteInfoLogger.d(
                "NetworkMonitorUtil",
                "addReportParam: key = ${reportParam.key}, value = ${reportParam.value}, " +
                        "domain = ${this@addReportParam.domain}, path = ${this@addReportParam.path}"
            )
        }
    }
}

/**
 * 添加参数值，特定key的参数值为list
 */
fun NetworkApiEvent.addReportParamValue(key: String, value: String) {
    // Builds a list-valued param whose entries are unique. The value is added to the existing list
    // under the key, or a new one-element list is created.
    with(baseEvent.reportParams) {
        for (data in this) {
            if (data.key == key) {
                (data.value as? MutableList<String>)?.let {
                    // 避免重复添加
                    for (v in it) {
                        if (v == value) return
                    }
                    it.add(value)
                    return
                }
            }
        }
        add(ReportParam(key, mutableListOf<String>().apply { add(value) }))
    }
}

fun NetworkApiEvent.hasReportTag(reportTag: String): Boolean {
    with(baseEvent.reportTags) {
        for (tag in this) {
            if (tag == reportTag) return true
        }
    }
    return false
}

/**
 * Returns the event's tags that appear in filterTags, in the event's tag order; an empty list if
 * none match.
 */
fun NetworkApiEvent.getReportTags(filterTags: List<String>): List<String> {
    val result = arrayListOf<String>()
    with(baseEvent.reportTags) {
        for (tag in this) {
            if (filterTags.contains(tag)) result.add(tag)
        }
    }
    return result
}

/**
 * Linear lookup that returns the first param with the key, or null when absent; a stored null
 * value is indistinguishable from absence.
 */
fun NetworkApiEvent.getReportParamValue(key: String): Any? {
    with(baseEvent.reportParams) {
        for (data in this) {
            if (data.key == key) {
                return data.value
            }
        }
    }
    return null
}

/**
 * Looks in the replace_hit_keys list, which must be non-empty, for the mark key built from the
 * unprefixed mark type and field key.
 */
fun NetworkApiEvent.hasReplaceHitKeys(markType: String, key: String): Boolean {
    val replaceHitKeys = (getReportParamValue("replace_hit_keys") as? MutableList<String>)?.takeIf { it.isNotEmpty() }
    replaceHitKeys?.let {
        val markKey = NetworkMonitorUtil.generateMarkKey(markType, key)
        for (v in replaceHitKeys) {
            if (v == markKey) {
                return true
            }
        }
    }
    return false
}

/**
 * Scans every request header, cookie and query value and the request body against each rule with a
 * non-empty checkValue. Fields use exact equality; the body uses checkValidBodyValue. Each hit
 * records the rule tag and mark data under markTypesKey and markKeysKey.
 */
fun NetworkApiEvent.checkReqValues(
    rules: List<TrafficCheckRule>,
    markTypesKey: String,
    markKeysKey: String,
    logTag: String = "NetworkMonitorUtil",
    checkSrcValues: Boolean = false
) {
    // With checkSrcValues, mark types get a src_ prefix, e.g. rule uniqueId 7 on a header becomes
    // src_headers_7.
    val prefix = if (checkSrcValues) "src_" else ""
    headers?.let { headers ->
        val ignoreKeys = arrayListOf(
            DID_PSEUDONYM_ROW_KEY, DID_PSEUDONYM_LOOKI_KEY,
            UID_PSEUDONYM_ROW_KEY, UID_PSEUDONYM_LOOKI_KEY
        )
        headers.entries.forEach { (key, values) ->
            if (!ignoreKeys.contains(key) && values != null) {
                for (value in values) {
                    rules.forEach { rule ->
                        if (rule.checkValue.isNotEmpty() && value == rule.checkValue) {
                            val markType = "headers_${rule.uniqueId}"
                            // In src mode a hit is skipped if replace_hit_keys already holds the
                            // unprefixed mark for that field key.
                            if (!(checkSrcValues && hasReplaceHitKeys(markType, key))) {
                                addReportEvent(rule.markTag, markTypesKey, markKeysKey, "$prefix$markType", key, logTag)
                            }
                        }
                    }
                }
            }
        }
    }
    cookies?.let { cookies ->
        cookies.entries.forEach { (key, value) ->
            rules.forEach { rule ->
                if (rule.checkValue.isNotEmpty() && value == rule.checkValue) {
                    val markType = "cookies_${rule.uniqueId}"
                    if (!(checkSrcValues && hasReplaceHitKeys(markType, key))) {
                        addReportEvent(rule.markTag, markTypesKey, markKeysKey, "$prefix$markType", key, logTag)
                    }
                }
            }
        }
    }
    queries?.let { queries ->
        queries.entries.forEach { (key, values) ->
            if (values != null) {
                for (value in values) {
                    rules.forEach { rule ->
                        if (rule.checkValue.isNotEmpty() && value == rule.checkValue) {
                            val markType = "queries_${rule.uniqueId}"
                            if (!(checkSrcValues && hasReplaceHitKeys(markType, key))) {
                                addReportEvent(rule.markTag, markTypesKey, markKeysKey, "$prefix$markType", key, logTag)
                            }
                        }
                    }
                }
            }
        }
    }
    // Body hits have no field key, so only the mark type is recorded and the replace_hit_keys
    // check is not applied.
    reqBody?.let { body ->
        rules.forEach { rule ->
            if (NetworkMonitorUtil.checkValidBodyValue(body, rule.checkValue)) {
                addReportEvent(rule.markTag, markTypesKey, markKeysKey, "${prefix}req_body_${rule.uniqueId}", null, logTag)
            }
        }
    }
    addLogInfo()
}

/**
 * Response-side counterpart of checkReqValues that only scans the response body, with no src
 * prefix.
 */
fun NetworkApiEvent.checkResValues(
    rules: List<TrafficCheckRule>,
    markTypesKey: String,
    markKeysKey: String,
    logTag: String = "NetworkMonitorUtil"
) {
    resBody?.let { body ->
        rules.forEach { rule ->
            if (NetworkMonitorUtil.checkValidBodyValue(body, rule.checkValue)) {
                addReportEvent(rule.markTag, markTypesKey, markKeysKey, "res_body_${rule.uniqueId}", null, logTag)
            }
        }
    }
    addLogInfo()
}

/**
 * The shared hit recorder: the tag is deduplicated, and the mark type and mark key are appended to
 * their list params.
 */
private fun NetworkApiEvent.addReportEvent(
    tag: String, markTypesKey: String, markKeysKey: String, markType: String, key: String?, logTag: String
) {
    addReportTag(tag)
    addReportParamValue(markTypesKey, markType)
    key?.let { addReportParamValue(markKeysKey, NetworkMonitorUtil.generateMarkKey(markType, it)) }
    // The log line calls getTncDomain, which may run a TTNet dispatch and cache tnc params if none
    // are recorded yet.
    ByteInfoLogger.d(logTag, "addReportEvent: tag = $tag, markType = $markType, key = ${key ?: "null"}, domain = ${getTncDomain()}, path = ${this.path}")
}

private fun NetworkApiEvent.addLogInfo() {
    // Stores x-tt-logid from the response headers when present; a repeat call overwrites the same
    // key.
    getLogId()?.let { addReportParam(ReportParam("x-tt-logid", it)) }
}

fun NetworkApiEvent.getLogId(): String? {
    return NetworkMonitorUtil.getHeaderValue(resHeaders, "x-tt-logid")
}

/**
 * Errors are caught and logged, so a failure part-way leaves whatever tags and params were already
 * merged.
 */
fun NetworkApiEvent.extendReportInfo() {
    kotlin.runCatching {
        addLogInfo()
        // Only entries of the invoke context parameters that are NetworkApiEvents are merged.
        // Their params override same-key values already on this event.
        val events = baseEvent.invokeContext.parameters ?: return
        for (it in events) {
            (it as? NetworkApiEvent)?.let { event ->
                with(event.baseEvent) {
                    for (tag in reportTags) {
                        addReportTag(tag)
                    }
                    for (param in reportParams) {
                        addReportParam(param)
                    }
                }
            }
        }
    }.onFailure {
        ByteInfoLogger.e("NetworkMonitorUtil", "extendReportInfo run error: $it")
    }
}

/**
 * Defaults to false when the flag is missing or not a Boolean.
 */
fun NetworkApiEvent.hasDidPseudonym(): Boolean {
    return (getReportParamValue("hasDidPseudonym") as? Boolean) ?: false
}

fun NetworkApiEvent.hasUidPseudonym(): Boolean {
    return (getReportParamValue("hasUidPseudonym") as? Boolean) ?: false
}

/**
 * With isDataCleanExemptDomain returning true, this yields the replaceDid param when it is a
 * Boolean and true otherwise.
 */
fun NetworkApiEvent.needReplaceDid(): Boolean {
    if (isDataCleanExemptDomain()) {
        return (getReportParamValue("replaceDid") as? Boolean) ?: true
    }
    return true
}

fun NetworkApiEvent.needReplaceUid(): Boolean {
    if (isDataCleanExemptDomain()) {
        return (getReportParamValue("replaceUid") as? Boolean) ?: true
    }
    return true
}

/**
 * 检查header中的ck命中的key
 */
fun NetworkApiEvent.getHitHeaderKeys(checkRules: Map<String, MutableSet<String>>): MutableMap<String, MutableSet<String>> {
    // Inverts the rules: each rule key maps to the names of headers whose values appear in that
    // rule's value set. For example, rules {did: {123}} and header x-a: [123] give {did: {x-a}}.
    // Rules with no hits are absent.
    val totalHitKeys = mutableMapOf<String, MutableSet<String>>()
    headers?.let { headers ->
        headers.entries.forEach { (key, values) ->
            if (values != null) {
                for (value in values) {
                    checkRules.entries.forEach {
                        val ruleKey = it.key
                        if (it.value.contains(value)) {
                            val hitKeys = totalHitKeys[ruleKey] ?: mutableSetOf()
                            hitKeys.add(key)
                            totalHitKeys[ruleKey] = hitKeys
                        }
                    }
                }
            }
        }
    }
    return totalHitKeys
}

/**
 * 检查cookie中的ck命中的key
 */
fun NetworkApiEvent.getHitCookieKeys(checkRules: Map<String, MutableSet<String>>): MutableMap<String, MutableSet<String>> {
    // Same inversion for cookies, which hold one value per name.
    val totalHitKeys = mutableMapOf<String, MutableSet<String>>()
    cookies?.let { cookies ->
        cookies.entries.forEach { (key, value) ->
            checkRules.entries.forEach {
                val ruleKey = it.key
                if (it.value.contains(value)) {
                    val hitKeys = totalHitKeys[ruleKey] ?: mutableSetOf()
                    hitKeys.add(key)
                    totalHitKeys[ruleKey] = hitKeys
                }
            }
        }
    }
    return totalHitKeys
}

/**
 * 检查query中的ck命中的key
 */
fun NetworkApiEvent.getHitQueryKeys(checkRules: Map<String, MutableSet<String>>): MutableMap<String, MutableSet<String>> {
    // Same inversion for query parameters, which may hold several values per name; null value
    // lists are skipped.
    val totalHitKeys = mutableMapOf<String, MutableSet<String>>()
    queries?.let { queries ->
        queries.entries.forEach { (key, values) ->
            if (values != null) {
                for (value in values) {
                    checkRules.entries.forEach {
                        val ruleKey = it.key
                        if (it.value.contains(value)) {
                            val hitKeys = totalHitKeys[ruleKey] ?: mutableSetOf()
                            hitKeys.add(key)
                            totalHitKeys[ruleKey] = hitKeys
                        }
                    }
                }
            }
        }
    }
    return totalHitKeys
}

/**
 * needReplaceDid and needReplaceUid consult their stored params only when this returns true.
 */
fun NetworkApiEvent.isDataCleanExemptDomain(): Boolean {
    return true
}
