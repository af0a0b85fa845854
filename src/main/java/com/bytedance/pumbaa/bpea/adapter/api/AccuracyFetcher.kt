package com.bytedance.pumbaa.bpea.adapter.api

/**
 * Tells BPEA which location accuracy the host allows.
 */
interface AccuracyFetcher {
    fun fetchAccuracy(): Int
}
