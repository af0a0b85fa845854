/*
 * Matches traffic rules against a network API event's headers, cookies and queries, and rewrites
 * the matching entries. processNetworkEvent picks a service by the event's invoke context id and
 * reads each component from it at most once. It inverts each component with toValueMap so that a
 * rule's checkValue leads straight to the keys holding that value, and generateReplaceConfig turns
 * those keys into ReplaceConfigs. Configs from all rules are merged and handed to the service
 * after the loop, while each rule also gets its own result listing only its keys.
 */
package com.bytedance.helios.network.trafficModify

import android.util.Log
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.service.ReplaceConfig

/**
 * Holds no state of its own; every map lives in the locals of a single processNetworkEvent call.
 */
object NetworkEventProcessor {
    private const val TAG = "NetworkEventProcessor"

    /**
     * Returns one result per rule, or null when the event is not a NetworkApiEvent, the rule list
     * is empty, no service is found, or anything throws.
     */
    @JvmStatic
    fun processNetworkEvent(
        networkEvent: INetworkEvent,
        rules: List<NetworkTrafficRule>
    ): List<NetworkTrafficCheckResult>? {
        try {
            if (networkEvent is NetworkApiEvent && rules.isNotEmpty()) {
                val service = NetworkComponent.selectService(
                    networkEvent.baseEvent.invokeContext.id
                ) ?: return null
                val checkResults = mutableListOf<NetworkTrafficCheckResult>()
                // The value maps start null and are filled the first time a rule names that
                // component, so each getter runs at most once per event even when many rules share
                // it.
                var headerValueMap: Map<String, Set<String>>? = null
                // The merged maps keep insertion order, and a later rule that matches the same key
                // overwrites the earlier rule's ReplaceConfig.
                val requestHeaderReplacedConfigs = LinkedHashMap<String, ReplaceConfig>()
                var cookieValueMap: Map<String, Set<String>>? = null
                val cookieReplaceConfigs = LinkedHashMap<String, ReplaceConfig>()
                var queryValueMap: Map<String, Set<String>>? = null
                val queryReplaceConfigs = LinkedHashMap<String, ReplaceConfig>()
                for (rule in rules) {
                    // These per-rule copies exist only to report this rule's keys; only the merged
                    // maps are applied to the event.
                    val ruleHeaderConfigs = LinkedHashMap<String, ReplaceConfig>()
                    val ruleCookieConfigs = LinkedHashMap<String, ReplaceConfig>()
                    val ruleQueryConfigs = LinkedHashMap<String, ReplaceConfig>()
                    val result = NetworkTrafficCheckResult(
                        uniqueId = rule.uniqueId,
                        isHit = false,
                        headerKeys = mutableListOf(),
                        cookieKeys = mutableListOf(),
                        queryKeys = mutableListOf()
                    )
                    // A rule with null components is still reported, as a non-hit with empty key
                    // lists.
                    rule.components?.let {
                        it.forEach { component ->
                            when (component) {
                                Component.HEADER -> {
                                    if (headerValueMap == null) {
                                        headerValueMap = service.getHeaders(networkEvent).toValueMap()
                                    }
                                    // Example: headers {a: x, b: [x, y]} invert to {x: {a, b}, y:
                                    // {b}}, so checkValue x yields configs for a and b; an empty
                                    // map means no hit.
                                    val replaceConfig = generateReplaceConfig(headerValueMap, rule).takeIf { it.isNotEmpty() }
                                    replaceConfig?.let { config ->
                                        requestHeaderReplacedConfigs.putAll(config)
                                        ruleHeaderConfigs.putAll(config)
                                        result.isHit = true
                                    }
                                }
                                Component.COOKIE -> {
                                    if (cookieValueMap == null) {
                                        cookieValueMap = service.getCookies(networkEvent).toValueMap()
                                    }
                                    val replaceConfig = generateReplaceConfig(cookieValueMap, rule).takeIf { it.isNotEmpty() }
                                    replaceConfig?.let { config ->
                                        cookieReplaceConfigs.putAll(config)
                                        ruleCookieConfigs.putAll(config)
                                        result.isHit = true
                                    }
                                }
                                Component.QUERY -> {
                                    if (queryValueMap == null) {
                                        queryValueMap = service.getQueries(networkEvent).toValueMap()
                                    }
                                    val replaceConfig = generateReplaceConfig(queryValueMap, rule).takeIf { it.isNotEmpty() }
                                    replaceConfig?.let { config ->
                                        queryReplaceConfigs.putAll(config)
                                        ruleQueryConfigs.putAll(config)
                                        result.isHit = true
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                    // Each result lists only the keys matched by this rule.
                    ruleHeaderConfigs.takeIf { it.isNotEmpty() }?.let { config ->
                        result.headerKeys?.addAll(config.keys)
                    }
                    ruleCookieConfigs.takeIf { it.isNotEmpty() }?.let { config ->
                        result.cookieKeys?.addAll(config.keys)
                    }
                    ruleQueryConfigs.takeIf { it.isNotEmpty() }?.let { config ->
                        result.queryKeys?.addAll(config.keys)
                    }
                    // Every rule adds a result, hit or not, so results follow the input rules'
                    // order.
                    checkResults.add(result)
                }
                // Replacements run only after all rules are checked, so every rule matches against
                // the original values; these calls happen even when a map is empty.
                service.replaceHeaders(networkEvent, requestHeaderReplacedConfigs, false)
                service.replaceQueries(networkEvent, queryReplaceConfigs, false)
                service.replaceCookies(networkEvent, cookieReplaceConfigs, false)
                return checkResults
            }
            return null
        } catch (e: Throwable) {
            // Throwable is caught, so errors from the service or the getters are logged and become
            // null instead of propagating.
            Log.e(TAG, "processNetworkEvent: ", e)
            return null
        }
    }

    /**
     * Maps each key whose value equals rule.checkValue to its replacement, using an empty string
     * when replaceValue is null; a null map, a null checkValue or no match gives an empty map.
     */
    private fun generateReplaceConfig(
        valueMap: Map<String, Set<String>>?,
        rule: NetworkTrafficRule
    ): Map<String, ReplaceConfig> {
        val replaceConfigs = mutableMapOf<String, ReplaceConfig>()
        valueMap?.let { map ->
            map[rule.checkValue]?.forEach {
                replaceConfigs[it] = ReplaceConfig(rule.replaceValue ?: "", "value")
            }
        }
        return replaceConfigs
    }

    // Inverts the map: each value (or each element of a collection value) maps to the keys holding it.
    private fun Map<String, Any?>.toValueMap(): Map<String, Set<String>> {
        // Entries are keyed by toString, so a null value becomes the text "null" and different
        // values with equal text share one set.
        val valueMap = mutableMapOf<String, MutableSet<String>>()
        forEach {
            val value = it.value
            when (value) {
                is Collection<*> -> {
                    // Each element is indexed on its own, so a key holding several values is found
                    // under each of them; an empty collection adds nothing.
                    value.forEach { item ->
                        val set = valueMap[item.toString()] ?: mutableSetOf()
                        set.add(it.key)
                        valueMap[item.toString()] = set
                    }
                }
                else -> {
                    val set = valueMap[value.toString()] ?: mutableSetOf()
                    set.add(it.key)
                    valueMap[value.toString()] = set
                }
            }
        }
        return valueMap
    }
}
