/*
 * Defines a tag-first logging interface whose companion object forwards every call to a
 * replaceable delegate, which starts as a LoggerBridge wrapped around TtpLogger. Callers log
 * through the companion directly, for example Logger2.logd(tag), and setDelegate changes the
 * target for all later calls. Calls pass straight through, and nothing here filters them by level
 * or by the enabled flag.
 */
package cyvidor

public interface Logger2 {
    public fun logPerf(time: Long?, tag: String, message: String? = null)

    public fun logi(tag: String, message: String? = null, throwable: Throwable? = null)

    public fun loge(tag: String, message: String? = null, throwable: Throwable? = null)

    public fun logw(tag: String, message: String? = null, throwable: Throwable? = null)

    public fun logd(tag: String, message: String? = null, throwable: Throwable? = null)

    public companion object LoggerDelegate : Logger2 {
        // The delegate is replaced only through setDelegate, and every later log call on the
        // companion goes to the new value.
        private var delegate: Logger2 = LoggerBridge(TtpLogger())

        // The flag is a constant false, so isEnabled always returns false; none of the forwarding
        // methods read it.
        private val enabled: Boolean = false

        override fun logPerf(time: Long?, tag: String, message: String?) {
            delegate.logPerf(time, tag, message)
        }

        override fun logi(tag: String, message: String?, throwable: Throwable?) {
            delegate.logi(tag, message, throwable)
        }

        override fun loge(tag: String, message: String?, throwable: Throwable?) {
            delegate.loge(tag, message, throwable)
        }

        override fun logw(tag: String, message: String?, throwable: Throwable?) {
            delegate.logw(tag, message, throwable)
        }

        override fun logd(tag: String, message: String?, throwable: Throwable?) {
            delegate.logd(tag, message, throwable)
        }

        fun setDelegate(delegate: Logger2) {
            this.delegate = delegate
        }

        fun getDelegate(): Logger2 {
            return this.delegate
        }

        fun isEnabled(): Boolean {
            return enabled
        }
    }
}

/** Hands Logger2's tag-first calls to a message-first [Logger]. */
private class LoggerBridge(private val logger: Logger) : Logger2 {
    /**
     * logPerf keeps the time first and swaps only the tag and message positions.
     */
    override fun logPerf(time: Long?, tag: String, message: String?) = logger.logPerf(time, message, tag)
    override fun logi(tag: String, message: String?, throwable: Throwable?) = logger.logi(message, tag, throwable)
    override fun loge(tag: String, message: String?, throwable: Throwable?) = logger.loge(message, tag, throwable)
    override fun logw(tag: String, message: String?, throwable: Throwable?) = logger.logw(message, tag, throwable)
    override fun logd(tag: String, message: String?, throwable: Throwable?) = logger.logd(message, tag, throwable)
}
