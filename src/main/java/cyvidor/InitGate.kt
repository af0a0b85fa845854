/*
 * Coordinates threads around initialisation. Waiters block on a shared condition until release
 * records a final state and signals them all, or until the timeout passes. reset swaps in a new
 * lock and condition, so a reference taken before reset is not signalled by later releases.
 */
package cyvidor

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

object InitGate {
    enum class InitState { NotReady, Ready, Broken }

    private val TAG = InitGate::class.simpleName

    @Volatile
    var state = InitState.NotReady
    var lock = ReentrantLock()
    var condition = lock.newCondition()
    private const val TIMEOUT_MS = 1_500L

    inline fun withLock(block: () -> Unit) = with(lock) {
        lock()
        try {
            block()
        } finally {
            unlock()
        }
    }

    fun release(lockState: InitState) = with(lock) {
        // state is volatile, and it is written before the signal, so woken waiters read the new
        // value.
        state = lockState
        withLock {
            condition.signalAll()
            LOGGER.logi("Release lock", tag = TAG)
        }
    }

    /** Returns false if the timeout elapsed before the condition was signalled. */
    fun waitFor(timeout: Long = TIMEOUT_MS) = condition.await(timeout, TimeUnit.MILLISECONDS)

    fun reset() {
        state = InitState.NotReady
        lock = ReentrantLock()
        condition = lock.newCondition()
    }
}
