package com.bytedance.helios.network.session

/**
 * What a network session decided for a request.
 */
enum class NetworkAction {
    ACTION_NONE,
    ACTION_MODIFY,
    ACTION_INTERCEPT,
    ACTION_REPORT
}
