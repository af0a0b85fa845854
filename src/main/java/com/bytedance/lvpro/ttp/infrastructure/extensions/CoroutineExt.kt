/*
 * Waits for block to resume the continuation it receives and returns that result, or null once
 * timeInMillis passes and the wait is cancelled.
 */
package com.bytedance.lvpro.ttp.infrastructure.extensions

import kotlin.coroutines.Continuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 协程等待回调结果，超时返回null
 *
 */
suspend inline fun <T> suspendCoroutineWithTimeout(timeInMillis: Long, crossinline block: (Continuation<T>) -> Unit): T? {
    return withTimeoutOrNull(timeInMillis) {
        suspendCancellableCoroutine<T> { block(it) }
    }
}
