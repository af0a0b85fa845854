package com.bytedance.pumbaa.hybrid.dfid

import android.view.View
import com.bytedance.pumbaa.hybrid.hook.impl.R

/**
 * The data-flow id that a container put on its view: one tag for the flow the page belongs to,
 * one kept for monitoring only.
 */
data class DataflowIdTag(val dataFlowId: String?)

fun View?.getDataflowIdTag(): DataflowIdTag? = this?.getTag(R.id.web_client_dataflow_id) as? DataflowIdTag

fun View?.getDataflowIdTagForMonitor(): DataflowIdTag? =
    this?.getTag(R.id.web_client_dataflow_id_monitor) as? DataflowIdTag
