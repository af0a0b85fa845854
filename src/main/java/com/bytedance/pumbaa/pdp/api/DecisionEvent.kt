package com.bytedance.pumbaa.pdp.api

/**
 * 鉴权事件
 */
data class DecisionEvent(
    val requestInfo: RequestInfo,
    val requestInfoList: Set<RequestInfo>,
    val intercepted: Boolean,
    val interceptor: String?,
    val result: PDPResult? = null,
    val costTimeMap: Map<String, Float>? = null
)
