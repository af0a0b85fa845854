package com.bytedance.lv.ug.base

/**
 * Contract for receiving SDK errors; UGDefaultErrorHandler is one implementation.
 */
interface UGErrorHandler {

    fun onError(throwable: Throwable)
}
