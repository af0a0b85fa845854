package com.bytedance.pumbaa.pdp.api

/**
 * Told when a rule check of the given mode starts and with what it ended.
 */
interface CheckCallback {
    fun onStart(mode: CheckMode, context: MutableMap<String, Any?>)

    fun onFinish(mode: CheckMode, result: PDPResult)
}
