package com.bytedance.bpea.basics

/**
 * The outcome of a check: code 0 passes; [intercept] stops the pipeline; [needAbnormalHandler]
 * lets the configured abnormal handling decide; [actionData] is what the guarded call returned.
 */
class CheckResult @JvmOverloads constructor(var code: Int = 0, var msg: String = "") {
    var intercept: Boolean = false
    var needAbnormalHandler: Boolean = false
    var actionData: Any? = null

    internal var certConfig: MutableMap<String, Any?>? = null
    internal var extraInfo: MutableMap<String, Any?>? = null

    override fun toString(): String = "CheckResult(code=$code, msg=$msg, intercept=$intercept, config=$certConfig)"
}

fun CheckResult.getCertConfig(): Map<String, Any?>? = certConfig

fun CheckResult.addCertConfig(config: Map<String, Any?>) {
    (certConfig ?: mutableMapOf<String, Any?>().also { certConfig = it }).putAll(config)
}

fun CheckResult.getExtraInfo(): MutableMap<String, Any?>? = extraInfo

fun CheckResult.addExtraInfo(key: String, value: Any?) {
    (extraInfo ?: mutableMapOf<String, Any?>().also { extraInfo = it })[key] = value
}
