/*
 * Carries one possibly null result back from a property lookup.
 */
package com.bytedance.android.monitorV2.spark_tracing

interface ValueCallback<T> {
    /**
     * Returned value
     */
    fun onReceiveValue(value: T?)
}
