/*
 * Told when BPEA's init finishes, through one method without arguments.
 */
package com.bytedance.pumbaa.bpea.adapter.api

interface BPEAInitCallback {
    fun onInitialized()
}
