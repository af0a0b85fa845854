/*
 * Holds the JSON key under which script injection reports carry the dataflow id.
 */
package com.bytedance.pumbaa.hybrid.monitor.jsinjection

internal object Constants {
    const val KEY_DATAFLOW_ID = "dataflowId"
}
