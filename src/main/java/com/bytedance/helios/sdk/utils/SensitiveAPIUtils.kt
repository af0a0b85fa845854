package com.bytedance.helios.sdk.utils

import com.bytedance.helios.statichook.config.ApiHookConfig
import com.bytedance.helios.statichook.config.ApiHookDef

/**
 * The sensitive APIs of the static-hook dictionary, by API id.
 */
object SensitiveAPIUtils {
    @JvmStatic
    fun getConfigs(): Map<Int, ApiHookDef> = ApiHookConfig.getApiConfigs()

    @JvmStatic
    fun getConfig(id: Int): ApiHookDef? = ApiHookConfig.getApiConfigs()[id]
}
