/*
 * The five level methods each accept a null throwable. Callbacks take a line's level, tag and
 * message. upload asks for the logs between two times for a scene and answers through
 * UploadCallback.
 */
package com.bytedance.helios.api.host

/**
 * The host's logger as Helios sees it.
 */
interface ILogger {
    fun v(tag: String, message: String, throwable: Throwable?)
    fun d(tag: String, message: String, throwable: Throwable?)
    fun i(tag: String, message: String, throwable: Throwable?)
    fun w(tag: String, message: String, throwable: Throwable?)
    fun e(tag: String, message: String, throwable: Throwable?)

    fun registerLogCallback(callback: LogCallback)
    fun unregisterLogCallback(callback: LogCallback)

    fun setDebugMode(isDebug: Boolean)

    fun isLoggerReady(): Boolean

    fun upload(startTime: Long, endTime: Long, scene: String, callback: UploadCallback)
}
