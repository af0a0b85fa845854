package com.bytedance.bpea.core.abnormal

/**
 * What a failed check leads to: pass it, warn, or refuse the call.
 */
enum class AbnormalHandleAction {
    IGNORE,
    WARNING,
    ERROR
}
