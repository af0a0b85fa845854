package com.bytedance.android.monitorV2.spark_tracing

/**
 * A property name that a caller keeps as a constant (usually an enum), read with [key].
 */
interface PropertyKey {
    fun key(): String
}
