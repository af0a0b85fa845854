/*
 * A logger that prefixes each message with its tag when the tag is non-empty and routes every call
 * through an overridable dispatch hook. The base dispatch has an empty body, so the formatting
 * blocks run only in subclasses that override it. Timing messages go through dispatchPerf instead,
 * which runs them only while the global logger is enabled.
 */
package cyvidor

open class TtpLogger : Logger {
    private val logTag = "ttp-log"
    private val perfTag = "${logTag}-perf"

    /**
     * A tag of "net" gives "net: msg", while a null or empty tag leaves the message unchanged.
     */
    fun formatMessage(message: String, tag: String?): String =
        "${tag?.takeIf { it.isNotEmpty() }?.let { "$it: " } ?: ""}$message"

    open fun dispatch(block: () -> Unit) {
    }

    override fun logd(message: String?, tag: String?, throwable: Throwable?) {
        dispatch { if (message != null) formatMessage(message, tag) }
    }

    override fun logw(message: String?, tag: String?, throwable: Throwable?) {
        dispatch { if (message != null) formatMessage(message, tag) }
    }

    override fun loge(message: String?, tag: String?, throwable: Throwable?) {
        dispatch { if (message != null) formatMessage(message, tag) }
    }

    // Runs the block only while logging is enabled.
    fun dispatchPerf(block: () -> Unit) {
        if (LOGGER.getEnabled()) {
            block()
        }
    }

    override fun logPerf(operationStartNanos: Long?, message: String?, tag: String?) {
        dispatchPerf {
            // A null start time or message produces no output.
            if (operationStartNanos != null && message != null) {
                formatMessage(
                    "Duration: ${((System.nanoTime() - operationStartNanos) / 1e6).toLong()} ms - $message",
                    tag
                )
            }
        }
    }

    override fun logi(message: String?, tag: String?, throwable: Throwable?) {
        dispatch { if (message != null) formatMessage(message, tag) }
    }
}
