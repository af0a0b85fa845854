package com.bytedance.pumbaa.ruler.base.models

import com.google.gson.JsonElement

/**
 * One rule of a strategy: its title, its conditions and the result it gives when they hold.
 */
data class RuleModel(
    val title: String = "",
    val conf: JsonElement? = null
)

/**
 * The outcome of one hit rule: [result] is the rule's result object, [celResult] the value of
 * its `value` field, if any.
 */
data class RuleResult(
    val ruleModel: RuleModel?,
    val result: JsonElement?,
    val code: Int = 0,
    val celResult: Any? = null
)

/**
 * The outcome of a validation: code 0 when it ran, the strategies that were evaluated and the
 * rules that hit.
 */
data class StrategyExecuteResult(
    val code: Int = 0,
    val msg: String = "",
    val strategyNames: List<String> = emptyList(),
    val ruleResults: List<RuleResult> = emptyList()
)
