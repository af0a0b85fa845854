package com.bytedance.helios.sdk.signal.manager

/**
 * Keeps the last MAX_SIGNALS signals of a device (case, description, on/off, time), oldest first.
 */
open class SignalManager {
    data class Signal(val caseId: String, val description: String, val active: Boolean, val time: Long)

    private val signals = ArrayDeque<Signal>()

    fun markStatus(caseId: String, description: String, active: Boolean) {
        synchronized(signals) {
            signals.addLast(Signal(caseId, description, active, System.currentTimeMillis()))
            while (signals.size > MAX_SIGNALS) signals.removeFirst()
        }
    }

    fun getSignalList(): List<Signal> = synchronized(signals) { signals.toList() }

    companion object {
        const val MAX_SIGNALS = 20
    }
}
