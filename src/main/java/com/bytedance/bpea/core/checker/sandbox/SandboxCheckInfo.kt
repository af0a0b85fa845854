package com.bytedance.bpea.core.checker.sandbox

/**
 * What the sandbox is told of a call: the dataflow id of its cert, the class (JVM internal name),
 * the method with descriptor, and the arguments.
 */
data class SandboxCheckInfo(
    val dataflowID: Int?,
    val classIdentifier: String?,
    val methodSignature: String?,
    val params: Map<String, Any?>?
)
