/*
 * A listener the logger hands a line's level, tag and message.
 */
package com.bytedance.helios.api.host

interface LogCallback {
    fun action(level: Int, tag: String, msg: String)
}
