/*
 * Hook run by capture; its return value replaces the captured context.
 */
package com.bytedance.bpea.transmit

interface ITransmitLifeCycle {
    fun afterCapture(context: BPEATraceContext?): BPEATraceContext?
}
