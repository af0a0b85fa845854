/*
 * Service contract for init state and init callbacks, an optional accuracy fetcher, and preloading
 * with a caller-supplied block.
 */
package com.bytedance.pumbaa.bpea.adapter.api

interface IBPEAService {
    fun isInit(): Boolean
    fun registerInitCallback(callback: BPEAInitCallback)
    fun unregisterInitCallback(callback: BPEAInitCallback)

    fun setAccuracyFetcher(fetcher: AccuracyFetcher?)

    fun preloadBpea(initBlock: () -> Unit)
}
