package com.bytedance.android.monitorV2.spark_tracing

/**
 * Properties Handler
 *
 * @param _id Property Group ID
 * @param keyPrefix Property Key Prefix. If not blank, it is prepended to every key as "<keyPrefix>_<key>".
 */
class SparkTracingPropsHandler(
    private val _id: String,
    private val keyPrefix: String = "",
    lifeMs: Long = 600_000,
    isStatic: Boolean = false,
    isLeaf: Boolean = false
) {
    /**
     * The group is registered with SparkTracing as soon as the handler is built, before any later
     * call uses _id.
     */
    init {
        SparkTracing.createProperties(_id, lifeMs, isStatic, isLeaf)
    }

    val id: String
        get() = _id

    /**
     * link the current property group to its parent group with the EXTEND operation
     */
    fun extend(parentId: String) {
        SparkTracing.updateLink(_id, parentId, SparkTracing.LinkOp.EXTEND)
    }

    /**
     * mark the property group end of its life
     */
    fun die() {
        SparkTracing.setPropertiesAliveState(_id, false)
    }

    /**
     * mark key with timestamp
     * @note value unit: milliseconds, and key will be prefixed with @see keyPrefix
     * @return timestamp
     */
    fun markTiming(key: String, value: Long? = null): Long {
        // Without an explicit value the current wall-clock time in milliseconds is stored; either
        // way the stored value is returned.
        return (value ?: System.currentTimeMillis()).also {
            set(key, it)
        }
    }

    /**
     * mark key with timestamp
     * @note value unit: milliseconds, and key will be prefixed with @see keyPrefix
     * @return timestamp
     */
    fun markTiming(key: PropertyKey, value: Long? = null): Long =
        markTiming(key.key(), value)

    fun setProperties(values: Map<String, *>) {
        // Keys are prefixed with the same rule as set and getProperty, so values stored here can
        // be read back by their unprefixed key.
        SparkTracing.setProperties(_id, values.mapKeys { wrapKey(it.key) })
    }

    /**
     * A blank prefix leaves keys unchanged; for example, prefix "page" and key "start" give
     * "page_start".
     */
    private fun wrapKey(key: String): String =
        if (keyPrefix.isNotBlank()) {
            "${keyPrefix}_$key"
        } else {
            key
        }

    /**
     * get property by key in current property group
     * @note key will be prefixed with @see keyPrefix
     */
    fun getProperty(key: String, callback: ValueCallback<Any?>) {
        SparkTracing.getProperty(_id, wrapKey(key), true, callback)
    }

    /**
     * set property by key in current property group
     * @note key will be prefixed with @see keyPrefix
     */
    fun set(key: String, value: Any?) {
        SparkTracing.setProperty(_id, wrapKey(key), value)
    }
}
