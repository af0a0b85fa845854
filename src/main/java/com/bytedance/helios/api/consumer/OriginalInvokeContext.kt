package com.bytedance.helios.api.consumer

import com.bytedance.helios.statichook.api.ExtraInfo

/**
 * One hooked invocation as the static hook saw it, plus what the hook dictionary says about the
 * API.
 */
data class OriginalInvokeContext(
    val id: Int,
    var invokeType: String,
    val className: String,
    val memberName: String,
    val thisOrClass: Any?,
    val parameters: Array<Any?>?,
    val returnType: String,
    val result: Any?,
    val isOriginalCalled: Boolean,
    val extraInfo: ExtraInfo?,
    val resourceId: String,
    val resourceName: String,
    val dataTypes: MutableSet<String>
)
