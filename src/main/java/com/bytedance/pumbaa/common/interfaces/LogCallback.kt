package com.bytedance.pumbaa.common.interfaces

/**
 * Receives every line the logger writes.
 */
interface LogCallback {
    fun action(level: Int, tag: String, msg: String)
}
