package com.bytedance.helios.network.trafficModify

/**
 * The part of a request a traffic rule looks at.
 */
enum class Component {
    HEADER,
    COOKIE,
    QUERY
}
