/*
 * Gives the SDK one shared logging entry point: the companion object. Every convenience form (d,
 * e, log, info, the reordered loge overloads, LOGGER, myLogger and SdkLogger) ends in one of the
 * companion's five overrides. Each of those first offers the line to android.util.Log through
 * write, then forwards the same arguments to delegate. The two volatile fields, delegate and
 * isEnabled, are the only shared state, and isEnabled gates only the android.util.Log output,
 * never the delegate.
 */
package cyvidor

import android.util.Log

/**
 * The SDK's logger, message first. The companion is the shared facade the SDK's classes call
 * (also reachable as LOGGER and SdkLogger); it writes to android.util.Log while enabled, and hands
 * every call to the installed delegate as well.
 */
interface Logger {
    fun logd(message: String?, tag: String? = null, throwable: Throwable? = null)

    fun logw(message: String?, tag: String? = null, throwable: Throwable? = null)

    fun loge(message: String?, tag: String? = null, throwable: Throwable? = null)

    fun logi(message: String?, tag: String? = null, throwable: Throwable? = null)

    fun logPerf(operationStartNanos: Long?, message: String?, tag: String?)

    fun error(message: String?, tag: String? = null, throwable: Throwable? = null) = loge(message, tag, throwable)

    companion object : Logger {
        // Used whenever a call passes a null or empty tag.
        private const val DEFAULT_TAG = "ttp-log"

        // Volatile so a delegate swapped on one thread is used by logging calls on any other; it
        // receives every call whether or not isEnabled is set.
        @Volatile
        var delegate: Logger = TtpLogger()

        // Starts false, so nothing reaches android.util.Log until it is switched on.
        @Volatile
        var isEnabled: Boolean = false

        fun getEnabled(): Boolean = isEnabled

        private fun write(priority: Int, message: String?, tag: String?, throwable: Throwable?) {
            // A null message produces no android.util.Log line, but the caller still forwards it
            // to delegate.
            if (!isEnabled || message == null) return
            val t = tag?.takeIf { it.isNotEmpty() } ?: DEFAULT_TAG
            // The message and stack trace go out as one entry, separated by a newline.
            if (throwable != null) Log.println(priority, t, message + "\n" + Log.getStackTraceString(throwable))
            else Log.println(priority, t, message)
        }

        override fun logd(message: String?, tag: String?, throwable: Throwable?) {
            write(Log.DEBUG, message, tag, throwable)
            delegate.logd(message, tag, throwable)
        }

        override fun logw(message: String?, tag: String?, throwable: Throwable?) {
            write(Log.WARN, message, tag, throwable)
            delegate.logw(message, tag, throwable)
        }

        override fun loge(message: String?, tag: String?, throwable: Throwable?) {
            write(Log.ERROR, message, tag, throwable)
            delegate.loge(message, tag, throwable)
        }

        override fun logi(message: String?, tag: String?, throwable: Throwable?) {
            write(Log.INFO, message, tag, throwable)
            delegate.logi(message, tag, throwable)
        }

        override fun logPerf(operationStartNanos: Long?, message: String?, tag: String?) {
            if (operationStartNanos != null) {
                // Integer division truncates to whole milliseconds: a start 2,499,999 ns ago logs
                // "Duration: 2 ms - message". A null start writes nothing here, yet the delegate
                // still gets the call.
                write(Log.DEBUG, "Duration: ${(System.nanoTime() - operationStartNanos) / 1_000_000} ms - $message", tag, null)
            }
            delegate.logPerf(operationStartNanos, message, tag)
        }

        /** The throwable-second form: loge(message, throwable, tag). */
        fun loge(message: String?, throwable: Throwable?, tag: String?) = loge(message, tag, throwable)

        /** The lazy form: loge(throwable) { message }. */
        fun loge(throwable: Throwable?, message: () -> String) = loge(message(), null, throwable)

        fun d(message: String?, tag: String? = null) = logd(message, tag)

        fun e(message: String?, tag: String? = null) = loge(message, tag)

        fun e(message: String?, throwable: Throwable?, tag: String?) = loge(message, tag, throwable)

        fun log(message: String?, tag: String? = null) = logi(message, tag)

        fun info(message: String?, tag: String? = null, throwable: Throwable? = null) = logi(message, tag, throwable)

        fun debug(message: String?, tag: String? = null) = logd(message, tag)

        fun logError(message: String?, tag: String? = null, throwable: Throwable? = null) = loge(message, tag, throwable)
    }
}

/** The facade under the names other classes use. */
val LOGGER: Logger.Companion get() = Logger

val myLogger: Logger.Companion get() = Logger

object SdkLogger {
    val instance: Logger.Companion get() = Logger

    fun logError(message: String?, tag: String? = null, throwable: Throwable? = null) = Logger.loge(message, tag, throwable)
}
