/*
 * Shared helpers; newContext() takes a pooled BPEATraceContext when enableObjPool is set, or
 * builds a fresh one otherwise.
 */
package com.bytedance.bpea.transmit

fun Any.identityHashCode() =
    System.identityHashCode(this)

fun debug(codeBlock: () -> Unit) {
    if (ConfigCenter.debug) {
        codeBlock.invoke()
    }
}

fun newContext() = if (ConfigCenter.enableObjPool)
    BPEATraceContext.obtain() else BPEATraceContext()
