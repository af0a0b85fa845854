/*
 * Adapts the host logger onto the common ILogger. Level, debug, readiness and upload calls are
 * forwarded directly, while log and upload callbacks are wrapped in objects of the common callback
 * types. Each log-callback wrapper is remembered per host callback, so unregister can hand the
 * same wrapper back to the underlying logger.
 */
package com.bytedance.pumbaa.monitor.adapter.impl

import com.bytedance.helios.api.host.LogCallback
import com.bytedance.helios.api.host.UploadCallback
import com.bytedance.pumbaa.common.interfaces.ILogger

import java.util.concurrent.ConcurrentHashMap

class MonitorLoggerImpl(private val logger: ILogger) : com.bytedance.helios.api.host.ILogger {
    /**
     * Maps each host callback to the wrapper registered with the underlying logger. The concurrent
     * map lets register and unregister run on different threads without external locking.
     */
    private val callbackMap = ConcurrentHashMap<LogCallback, com.bytedance.pumbaa.common.interfaces.LogCallback>()

    override fun v(tag: String, message: String, throwable: Throwable?) = logger.v(tag, message, throwable)
    override fun d(tag: String, message: String, throwable: Throwable?) = logger.d(tag, message, throwable)
    override fun i(tag: String, message: String, throwable: Throwable?) = logger.i(tag, message, throwable)
    override fun w(tag: String, message: String, throwable: Throwable?) = logger.w(tag, message, throwable)
    override fun e(tag: String, message: String, throwable: Throwable?) = logger.e(tag, message, throwable)

    override fun registerLogCallback(callback: LogCallback) {
        val logCallback = object : com.bytedance.pumbaa.common.interfaces.LogCallback {
            override fun action(level: Int, tag: String, msg: String) {
                callback.action(level, tag, msg)
            }
        }
        // Registering the same host callback twice replaces the stored wrapper, so a later
        // unregister removes only the newer one.
        callbackMap[callback] = logCallback
        logger.registerLogCallback(logCallback)
    }

    override fun unregisterLogCallback(callback: LogCallback) {
        // A callback that was never registered, or was already removed, yields null here, and
        // nothing is forwarded.
        callbackMap.remove(callback)?.let {
            logger.unregisterLogCallback(it)
        }
    }

    override fun setDebugMode(isDebug: Boolean) {
        logger.setDebugMode(isDebug)
    }

    override fun isLoggerReady() = logger.isLoggerReady()

    override fun upload(startTime: Long, endTime: Long, scene: String, callback: UploadCallback) {
        // Upload wrappers are not stored, because upload offers no way to cancel or unregister
        // them.
        val uploadCallback = object : com.bytedance.pumbaa.common.interfaces.UploadCallback {
            override fun onUploadResult(isSuccess: Boolean, code: String, message: String) {
                callback.onUploadResult(isSuccess, code, message)
            }
        }
        logger.upload(startTime, endTime, scene, uploadCallback)
    }
}
