/*
 * Reads the extra config list from the provider's const-pool config, or null if either is absent.
 */
package com.bytedance.pns.engine.internal

import com.bytedance.pns.engine.ConfigProvider

object FileKits {

    private const val TAG = "FileKits"

    @JvmStatic
    fun loadAssets(configProvider: ConfigProvider?): List<String>? {
        return configProvider?.getConstPoolConfig()?.extraConfig
    }
}
