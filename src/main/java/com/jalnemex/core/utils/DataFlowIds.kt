package com.jalnemex.core.utils

/** A decimal dataflow id as "0x" hex ("255" gives "0xff"); other text is returned as it is. */
fun dataFlowId2Hex(dataFlowId: String?): String? {
    if (dataFlowId.isNullOrBlank()) return null
    val value = dataFlowId.trim().toLongOrNull() ?: return dataFlowId
    return "0x" + java.lang.Long.toHexString(value)
}

/** True when a hex dataflow id is missing or zero. */
fun isHexDataFlowIdEmpty(hexDataFlowId: String?): Boolean {
    if (hexDataFlowId.isNullOrBlank()) return true
    val digits = if (hexDataFlowId.startsWith("0x", ignoreCase = true)) hexDataFlowId.substring(2) else hexDataFlowId
    return digits.toLongOrNull(16)?.let { it == 0L } ?: digits.isBlank()
}

/** True when a dataflow id, decimal or "0x" hex, is missing or zero. */
fun isDataFlowIdEmpty(dataFlowId: String?): Boolean {
    if (dataFlowId.isNullOrBlank()) return true
    if (dataFlowId.startsWith("0x", ignoreCase = true)) return isHexDataFlowIdEmpty(dataFlowId)
    return dataFlowId.trim().toLongOrNull()?.let { it == 0L } ?: false
}
