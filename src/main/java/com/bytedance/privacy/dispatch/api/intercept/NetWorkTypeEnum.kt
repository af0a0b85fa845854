package com.bytedance.privacy.dispatch.api.intercept

/**
 * The network library a request went through; NONE when it is not known.
 */
enum class NetWorkTypeEnum {
    NONE,
    TTNET,
    URLCONNECTION,
    OKHTTP
}
