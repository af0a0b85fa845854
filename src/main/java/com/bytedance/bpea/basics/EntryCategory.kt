package com.bytedance.bpea.basics

/**
 * How a guarded call entered BPEA: through a BPEA wrapper entry, or by an SDK asking for
 * authentication directly.
 */
enum class EntryCategory(val type: String) {
    BPEA_ENTRY("bpea_entry"),
    DIRECT_AUTH("direct_auth")
}
