package com.bytedance.lv.ug.base

/**
 * Log sink of the UG SDK; BaseLoggerUtils prefixes each tag with its module before it gets here.
 */
interface ILogHandler {
    fun d(tag: String, msg: String)

    fun i(tag: String, msg: String)

    fun w(tag: String, msg: String)

    fun v(tag: String, msg: String)

    fun e(tag: String, msg: String, tr: Throwable? = null)
}
