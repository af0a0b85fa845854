package com.bytedance.bpea.core

/**
 * The key of a checker pipeline: a BPEA domain, optionally narrowed to one cert type.
 */
data class BPEASpace @JvmOverloads constructor(val domain: String, val certType: String? = null)
