package com.bytedance.bpea.core

/**
 * Run once, right before the first cert check.
 */
interface IBPEALazyInit {
    fun lazyInit()
}
