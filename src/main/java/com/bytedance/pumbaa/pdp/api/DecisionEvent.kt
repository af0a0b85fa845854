package com.bytedance.pumbaa.pdp.api

/**
 * 鉴权事件
 */
data class DecisionEvent(
    val currentRequest: RequestInfo,
    val requestInfoList: Set<RequestInfo>,
    val intercepted: Boolean,
    val interceptorName: String?,
    val result: PDPResult?,
    val costTimeRecords: Map<String, Float>? = null
)
