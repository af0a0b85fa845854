/*
 * Mutable result of IPolicyDecision.request; PDPResult() gives code 0, an empty msg and every
 * other field null.
 */
package com.bytedance.pumbaa.pdp.api

import com.bytedance.pumbaa.ruler.base.models.StrategyExecuteResult

data class PDPResult(
    var code: Int = 0,
    var msg: String = "",
    var actionData: Any? = null,
    var context: Map<String, Any?>? = null,
    var extraInfo: Map<String, Any?>? = null,
    var rulerResult: StrategyExecuteResult? = null
)
