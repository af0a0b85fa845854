/*
 * Adapts the host exception-monitor interface onto the common IExceptionMonitor. Native crashes,
 * stack-string throwables, Throwable objects and the debug flag pass through unchanged, with no
 * conversion or filtering.
 */
package com.bytedance.pumbaa.monitor.adapter.impl

import com.bytedance.pumbaa.common.interfaces.IExceptionMonitor

class MonitorExceptionMonitorImpl(private val exceptionMonitor: IExceptionMonitor) :
    com.bytedance.helios.api.host.IExceptionMonitor {
    override fun monitorNativeException(
        nativeStack: String,
        javaStack: String,
        threadName: String,
        message: String,
        data: Map<String, String>
    ) {
       exceptionMonitor.monitorNativeException(nativeStack,javaStack,threadName,message,data)
    }

    override fun monitorThrowable(
        javaStack: String,
        message: String,
        logType: String,
        ensureType: String,
        threadName: String,
        isCore: Boolean,
        customData: Map<String, String>,
        filterData: Map<String, String>
    ) {
        // The eight arguments are forwarded by position, so the underlying signature must keep
        // this order. Most of them are Strings, so swapped parameters would still compile.
        exceptionMonitor.monitorThrowable(javaStack,message,logType,ensureType,threadName,isCore,customData,filterData)
    }

    override fun monitorThrowable(
        throwable: Throwable,
        message: String,
        data: Map<String, String>
    ) {
        exceptionMonitor.monitorThrowable(throwable,message,data)
    }

    override fun setDebugMode(isDebug: Boolean) {
        exceptionMonitor.setDebugMode(isDebug)
    }

}
