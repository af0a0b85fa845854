package com.bytedance.android.monitorV2.spark_tracing

/**
 * Marks a call whose work runs on the tracing thread (SparkTracing.THREAD_NAME), not the caller's.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION)
annotation class RunOnStThread
