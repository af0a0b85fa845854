package com.bytedance.pumbaa.network.adapter.api

import com.bytedance.pumbaa.base.CommonProxy

/**
 * The region the sandbox last judged the user to be in, with its source and the criteria it was
 * judged by, read from the host's proxy.
 */
object NetworkEnvForPumbaa {
    @Volatile
    internal var proxy: CommonProxy? = null

    @JvmStatic
    val lastSandboxRegion: String
        get() = proxy?.userRegionGetter?.invoke() ?: ""

    @JvmStatic
    val lastSandboxRegionSource: String
        get() = proxy?.regionSourceGetter?.invoke() ?: ""

    @JvmStatic
    val lastSandboxRegionCriteria: String
        get() = proxy?.currentRegionGetter?.invoke() ?: ""
}
