/*
 * Declares the exception channel. It covers a native crash with both stacks, a throwable already
 * rendered as a stack string with log and ensure types plus custom and filter maps, a live
 * Throwable with data, and a debug switch.
 */
package com.bytedance.pumbaa.common.interfaces

/**
 * The host's exception channel.
 */
interface IExceptionMonitor {
    fun monitorNativeException(
        nativeStack: String,
        javaStack: String,
        threadName: String,
        message: String,
        data: Map<String, String>
    )

    fun monitorThrowable(
        javaStack: String,
        message: String,
        logType: String,
        ensureType: String,
        threadName: String,
        isCore: Boolean,
        customData: Map<String, String>,
        filterData: Map<String, String>
    )

    fun monitorThrowable(throwable: Throwable, message: String, data: Map<String, String>)

    fun setDebugMode(isDebug: Boolean)
}
