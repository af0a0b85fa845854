/*
 * Defines compile-time string constants, key names and two digit-only identifiers, which Kotlin
 * inlines at each use site.
 */
package com.bytedance.privacy.sandbox

/**
 * Constants used by the privacy sandbox.
 */
object SandboxConstants {
    const val KEY_DATAFLOW_ID = "x-tt-dataflow-id"
    const val KEY_SANDBOX_BODY = "x-tt-sandbox-body"
    const val KEY_SOURCE_HOST = "x-sandbox-source-host"
    const val KEY_NETWORK_TYPE = "meta_data_network_type"
    const val KEY_APP2APP_DATAFLOW_ID = "pns.sandbox.dataflow_id"
    /**
     * These identifiers are stored as text, so any comparison against them is a string comparison,
     * not a numeric one.
     */
    const val DFID_CONFIG_TNC_REQ = "738197762"
    const val DFID_CONFIG_TNC_RSP = "738197763"
}
