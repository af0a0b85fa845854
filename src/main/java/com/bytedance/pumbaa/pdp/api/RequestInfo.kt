package com.bytedance.pumbaa.pdp.api

/**
 * Holds the arguments of IPolicyDecision.request; action may be null.
 */
data class RequestInfo(
    //鉴权的上下文信息
    val context: Map<String, Any?>,
    //鉴权的来源
    val source: String,
    //鉴权接口标识
    val apiId: Int,
    //鉴权时除规则鉴权外的其他定制化检查项
    val checkConfigs: List<CheckConfig>? = null,
    //鉴权回调
    val decisionCallback: DecisionCallback? = null,
    //鉴权后执行的逻辑
    val action: (() -> Any?)?
)
