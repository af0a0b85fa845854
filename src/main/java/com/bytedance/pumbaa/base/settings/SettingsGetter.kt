package com.bytedance.pumbaa.base.settings

import com.bytedance.pumbaa.common.interfaces.SettingsService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

/**
 * Reads settings and experiment values through the registered [SettingsService]; without one, or
 * when the lookup fails, the default is returned.
 */
object SettingsGetter {

    private val service: SettingsService?
        get() = ServiceManager.get().getService(SettingsService::class.java)

    @JvmStatic
    fun <T> getValue(key: String, tClass: Class<*>, defaultValue: T): T {
        return runCatching { service?.getValue(key, tClass, defaultValue) }.getOrNull() ?: defaultValue
    }

    @JvmStatic
    fun <T> getABValue(key: String, tClass: Class<*>, defaultValue: T): T {
        return runCatching { service?.getABValue(key, tClass, defaultValue) }.getOrNull() ?: defaultValue
    }
}
