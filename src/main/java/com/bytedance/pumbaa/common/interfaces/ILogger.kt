/*
 * Declares a leveled logger (v through e, each with an optional throwable), registration of
 * callbacks for written lines, and a readiness check. It also declares an upload of the logs
 * between two times for a scene, whose outcome comes back through UploadCallback.
 */
package com.bytedance.pumbaa.common.interfaces

/**
 * The host's logger.
 */
interface ILogger {
    fun v(tag: String, message: String, throwable: Throwable? = null)
    fun d(tag: String, message: String, throwable: Throwable? = null)
    fun i(tag: String, message: String, throwable: Throwable? = null)
    fun w(tag: String, message: String, throwable: Throwable? = null)
    fun e(tag: String, message: String, throwable: Throwable? = null)

    fun registerLogCallback(callback: LogCallback)
    fun unregisterLogCallback(callback: LogCallback)

    fun setDebugMode(isDebug: Boolean)

    fun isLoggerReady(): Boolean

    fun upload(startTime: Long, endTime: Long, scene: String, callback: UploadCallback)
}
