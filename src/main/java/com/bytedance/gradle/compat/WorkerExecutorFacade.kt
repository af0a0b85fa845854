/*
 * Submits runnable action classes with serializable parameters, awaits them, then closes.
 */
package com.bytedance.gradle.compat

import java.io.Closeable
import java.io.Serializable

interface WorkerExecutorFacade : AutoCloseable, Closeable {
    fun submit(actionClass: Class<out Runnable>, parameter: Serializable)
    fun await()

    override fun close()
}
