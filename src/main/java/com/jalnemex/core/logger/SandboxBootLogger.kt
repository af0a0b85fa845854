package com.jalnemex.core.logger

import android.os.SystemClock

/**
 * When one activation started, ended and called back, and which activation of the process it was.
 */
class SandboxActivationJournal(val activationStart: Long, var activationEnd: Long) {
    var activationCallback: Long = activationEnd
    var activeCount: Int = 0

    /** From the start of activation to its end, in ms. */
    fun getActivationCost(): Long = activationEnd - activationStart

    /** From the start of activation to the SDK's callback, in ms. */
    fun getActivationToCallbackCost(): Long = activationCallback - activationStart
}

/**
 * Boot timing: when the wrapper was loaded, and the last activation's journal.
 */
object SandboxBootLogger {
    /** A cost above this many ms counts as too slow for the first dataflow id. */
    const val THRESHOLD_MS = 3_000L

    private val initTime = SystemClock.uptimeMillis()

    @Volatile
    var lastActivationJournal: SandboxActivationJournal? = null
        private set

    @JvmStatic
    fun setLastActivationJournal(journal: SandboxActivationJournal) {
        lastActivationJournal = journal
    }

    /** From loading the wrapper to the start of the last activation, in ms (0 before one). */
    @JvmStatic
    fun getInitCost(): Long = lastActivationJournal?.let { it.activationStart - initTime } ?: 0L

    /** The cost capped at the threshold. */
    @JvmStatic
    fun getThreshold(cost: Long): Long = minOf(cost, THRESHOLD_MS)

    @JvmStatic
    fun isThresholdValid(cost: Long): Boolean = cost in 0..THRESHOLD_MS
}
