package com.bytedance.pumbaa.pdp.api

/**
 * SYNC checks run before the action and can block it; ASYNC checks run in the background.
 */
enum class CheckMode {
    SYNC,
    ASYNC
}
