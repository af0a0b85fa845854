package com.bytedance.pumbaa.bpea.adapter

import com.bytedance.bpea.basics.CertContext

/**
 * The BPEA check last seen on a thread: its cert context and the event type it ended with.
 */
data class BPEAMonitorInfo(
    val certContext: CertContext?,
    val eventType: String? = null
)
