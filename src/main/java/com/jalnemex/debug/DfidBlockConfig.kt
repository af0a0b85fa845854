package com.jalnemex.debug

/**
 * Illegal-DFID alerts: on the channels of blockChannelList, a dataflow id outside allowedDfidList
 * raises an alert; stack frames whose class starts with one of ignoreStackPrefix are skipped when
 * the call site is looked for.
 */
data class DfidBlockConfig(
    val allowedDfidList: List<String>?,
    val ignoreStackPrefix: List<String>?,
    val blockChannelList: List<BlockChannel>?,
) {
    data class BlockChannel(
        val channel: String,
        val owner: String?,
        val dialogTitle: String?,
        val dialogTopicId: Any?,
        val dialogTopicName: String?,
    )
}
