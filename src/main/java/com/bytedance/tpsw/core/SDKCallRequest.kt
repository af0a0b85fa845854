package com.bytedance.tpsw.core

/**
 * A wrapped call into a third-party SDK: which SDK, which method, its arguments, and extra
 * values for the checkers (such as the dataflow id under "x-tt-dataflow-id").
 */
data class SDKCallRequest(
    val sdkDescriptor: String,
    val methodName: String,
    val methodParams: Map<String, Any?>? = null,
    val extraParams: Map<String, Any?>? = null,
)
