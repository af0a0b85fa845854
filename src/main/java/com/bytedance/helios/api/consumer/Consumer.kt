package com.bytedance.helios.api.consumer

/**
 * Receives the events Helios reports.
 */
interface Consumer {
    fun consume(event: Event)

    /**
     * The type of events this consumer takes ("PrivacyEvent", ...); empty for every type.
     */
    fun getConsumeTargetTag(): String = ""
}
