/*
 * Evaluates JSON-configured rule strategies against a params map and reports the rules whose
 * conditions hold. init stores the settings supplier and loads the strategies through
 * updateSettings, which can run again later to pick up new settings. The loaded strategies and the
 * enabled switch live in the companion object, so every instance reads the same copy. The
 * source-less validate overloads run the per-source validate for the params' "source" entry, or
 * for every loaded source when there is none, and merge the names and hits. Each condition key is
 * looked up first in params and then in RulerRegistry's getters, and holds compares the result
 * with the expected JSON.
 */
package com.bytedance.pumbaa.ruler.adapter

import android.util.Log
import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.MixinModel
import com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineProxy
import com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineService
import com.bytedance.pumbaa.ruler.adapter.api.RuleEngineSettings
import com.bytedance.pumbaa.ruler.base.interfaces.Func
import com.bytedance.pumbaa.ruler.base.models.RuleModel
import com.bytedance.pumbaa.ruler.base.models.RuleResult
import com.bytedance.pumbaa.ruler.base.models.StrategyExecuteResult
import com.bytedance.pumbaa.settings.impl.StrategySettings
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

/**
 * The rule engine. Strategies come from the settings given at init (or the dynamic strategy
 * setting) in the form
 * `{source: {strategyName: {"api_ids": [..], "rules": [{"title", "conditions", "result"}]}}}`.
 * A rule hits when every condition holds for the params: `key: value` (equal), `key: [v1, v2]`
 * (one of) or `key: {"op": symbol, "value": v}` (a registered operator). A hit rule gives its
 * `result` object.
 */
@ServiceImpl(service = [IRuleEngineService::class, com.bytedance.pumbaa.base.ICommonService::class])
class TTMachineRulerServiceImpl : IRuleEngineService {

    /**
     * Until some instance runs this, strategies stays empty, so validate answers "no strategy" for
     * every source.
     */
    override fun init(
        appInfo: AppInfo,
        proxy: MixinModel<CommonProxy, IRuleEngineProxy>,
        settings: (() -> RuleEngineSettings?)?,
        callback: Any?
    ) {
        settingsGetter = settings
        updateSettings()
    }

    override fun updateSettings() {
        val settings = settingsGetter?.invoke()
        // A missing settings object or config leaves the engine enabled.
        enabled = settings?.config?.enableRuleEngine ?: true
        val given = settings?.strategies
        // Strategies from settings win only when non-empty; an empty or missing object falls back
        // to the dynamic strategy, then to an empty object, so strategies is never null.
        strategies = if (given != null && given.size() > 0) given else StrategySettings.getDynamicStrategy() ?: JsonObject()
        Log.d(TAG, "strategies of sources ${strategies.keySet()}")
    }

    override fun validate(params: Map<String, Any?>): StrategyExecuteResult = validate(params, emptyMap())

    override fun validate(params: Map<String, Any?>, functions: Map<String, Func?>): StrategyExecuteResult {
        // Code -1 with no names or results marks that nothing was evaluated.
        if (!enabled) {
            return StrategyExecuteResult(-1, "rule engine disabled")
        }
        // A source that is not a String counts as absent, so every source runs.
        val source = params["source"] as? String
        val sources = if (source != null) listOf(source) else strategies.keySet().toList()
        val names = mutableListOf<String>()
        val results = mutableListOf<RuleResult>()
        // Names and hits are appended in source order; each source's message is dropped, and the
        // merged result always has code 0.
        sources.forEach { s ->
            val r = validate(s, null, params, functions)
            names.addAll(r.strategyNames)
            results.addAll(r.ruleResults)
        }
        return StrategyExecuteResult(0, "", names, results)
    }

    override fun validate(source: String, strategyNames: List<String>?, params: Map<String, Any?>): StrategyExecuteResult =
        validate(source, strategyNames, params, emptyMap())

    override fun validate(
        source: String,
        strategyNames: List<String>?,
        params: Map<String, Any?>,
        functions: Map<String, Func?>
    ): StrategyExecuteResult {
        if (!enabled) {
            return StrategyExecuteResult(-1, "rule engine disabled")
        }
        // A missing source gives null here, while a source whose value is not a JSON object makes
        // getAsJsonObject throw.
        val space = strategies.getAsJsonObject(source) ?: return StrategyExecuteResult(0, "no strategy for $source")
        // Null means all strategies of the source; the names returned are these, including any the
        // source lacks.
        val names = strategyNames ?: space.keySet().toList()
        val results = mutableListOf<RuleResult>()
        names.forEach { name ->
            val rules = (space.get(name) as? JsonObject)?.getAsJsonArray("rules") ?: return@forEach
            rules.forEach { ruleElement ->
                val rule = ruleElement as? JsonObject ?: return@forEach
                // A rule without conditions hits for any params, since all on an empty set is
                // true.
                val conditions = rule.getAsJsonObject("conditions") ?: JsonObject()
                // Example: conditions {"os": "android", "level": [1, 2]} with params os=android
                // and level=2 hold on both keys, so the rule hits.
                if (conditions.entrySet().all { (key, expected) -> holds(paramValue(key, params), expected) }) {
                    // A hit records the title (or the strategy name when there is none), the
                    // conditions, the raw result and, when result is an object, its converted
                    // value field.
                    val result = rule.get("result")
                    results.add(
                        RuleResult(
                            RuleModel(rule.get("title")?.asString ?: name, conditions),
                            result,
                            0,
                            (result as? JsonObject)?.get("value")?.let { toValue(it) }
                        )
                    )
                }
            }
        }
        return StrategyExecuteResult(0, "", names, results)
    }

    /**
     * Returns, in the source's order, the strategies whose api_ids contain apiId: {"a":
     * {"api_ids": [1, 2]}, "b": {}} with apiId 2 gives ["a"]. The enabled switch is not checked.
     */
    override fun selectStrategyByApi(source: String, apiId: Int): List<String> {
        val space = strategies.getAsJsonObject(source) ?: return emptyList()
        return space.entrySet().filter { (_, strategy) ->
            (strategy as? JsonObject)?.getAsJsonArray("api_ids")?.any { it.asInt == apiId } == true
        }.map { it.key }
    }

    private fun paramValue(key: String, params: Map<String, Any?>): Any? {
        // A key present in params wins even with a null value; only absent keys reach the
        // registered getters.
        return if (params.containsKey(key)) params[key] else RulerRegistry.paramValue(key)
    }

    private fun holds(actual: Any?, expected: JsonElement): Boolean {
        return when {
            expected is JsonArray -> expected.any { equalsJson(actual, it) }
            // An unknown op symbol fails the condition; an object without op falls through to
            // equalsJson.
            expected is JsonObject && expected.has("op") -> {
                val operator = RulerRegistry.operators[expected.get("op").asString] ?: return false
                operator.execute(actual, expected.get("value")?.let { toValue(it) })
            }
            else -> equalsJson(actual, expected)
        }
    }

    /**
     * Null expected matches only null. Numbers compare as doubles, so 2 equals 2.0, but a number
     * never matches a string expected. A collection matches when any element's text equals the
     * expected text; anything else compares by text, so true matches "true".
     */
    private fun equalsJson(actual: Any?, expected: JsonElement): Boolean {
        if (expected.isJsonNull) return actual == null
        val value = toValue(expected)
        return when (actual) {
            is Number -> value is Number && actual.toDouble() == value.toDouble()
            is Collection<*> -> actual.any { it?.toString() == value?.toString() }
            else -> actual?.toString() == value?.toString()
        }
    }

    private fun toValue(element: JsonElement): Any? {
        // Non-primitives stay JsonElement; primitives become Boolean, Number or String.
        if (element !is JsonPrimitive) return element
        return when {
            element.isBoolean -> element.asBoolean
            element.isNumber -> element.asNumber
            else -> element.asString
        }
    }

    /**
     * The registry makes separate instances for the engine lookup and the module set; they share
     * one set of strategies.
     */
    companion object {
        private const val TAG = "TTMachineRuler"

        /**
         * Null until init, so updateSettings alone loads only the dynamic strategy with the engine
         * enabled.
         */
        private var settingsGetter: (() -> RuleEngineSettings?)? = null

        /**
         * updateSettings replaces the reference instead of editing the object, and Volatile makes
         * the new set visible to other threads.
         */
        @Volatile
        private var strategies: JsonObject = JsonObject()

        @Volatile
        private var enabled = true
    }
}
