package com.bytedance.privacy.region.api

/**
 * Where a region update came from: the local carrier/system/app region, the CDN response header,
 * or the store region that TTNet publishes.
 */
enum class UpdateTypeEnum {
    LOCAL,
    CDN,
    TTNET
}
