package com.bytedance.helios.api.consumer

/**
 * A monitoring event for the host's APM: a service name with categories, metrics and extras.
 */
class ApmEvent(val serviceName: String = "pns_perf") : Event("apm") {
    val categories: MutableMap<String, Any?> = LinkedHashMap()
    val metrics: MutableMap<String, Any?> = LinkedHashMap()
    val extras: MutableMap<String, Any?> = LinkedHashMap()

    /**
     * Set when the caller already sampled it.
     */
    var isForceReport = false

    fun addCategory(key: String, value: Any?) {
        categories[key] = value
    }

    fun addMetric(key: String, value: Any?) {
        metrics[key] = value
    }

    fun addExtra(key: String, value: Any?) {
        extras[key] = value
    }

    override fun toString(): String = "ApmEvent($serviceName, categories=$categories, metrics=$metrics, extras=$extras)"

    companion object {
        /**
         * A cost in milliseconds under label.
         */
        @JvmStatic
        fun createForPerf(label: String, cost: Long): ApmEvent = ApmEvent("pns_perf").apply {
            addCategory("label", label)
            addMetric("cost", cost)
        }

        /**
         * An event for costs in microseconds; the caller adds them as metrics.
         */
        @JvmStatic
        fun createForPerfUs(): ApmEvent = ApmEvent("pns_perf_us")
    }
}
