/*
 * Reads the contact-control switch from the "api_calling_switch_config" settings key. The first
 * fetched value is cached in settingCache.
 */
package com.bytedance.pumbaa.inventory

import com.bytedance.ies.abmock.annotations.Group
import com.bytedance.ies.abmock.annotations.Owner
import com.bytedance.ies.abmock.annotations.Title
import com.bytedance.ies.abmock.settings.SettingsKey
import com.bytedance.pumbaa.base.settings.SettingsGetter

@Owner("sample.owner")
@Title("api_calling_switch_config")
@SettingsKey("api_calling_switch_config")
object ApiCallingSettings {

    var settingCache: ApiCallingSwitch? = null

    @Group(isDefault = true)
    val DEFAULT_CONFIG = ApiCallingSwitch()

    fun isContactControlEnable(): Boolean {
        initCache()
        // DEFAULT_CONFIG, whose ccEnable is false, is the fallback if the cache is still null.
        return settingCache?.ccEnable ?: DEFAULT_CONFIG.ccEnable
    }

    fun initCache() {
        // Fetches only while the cache is null. After that the value is never refreshed here.
        if (settingCache == null)
            settingCache = SettingsGetter.getValue("api_calling_switch_config", ApiCallingSwitch::class.java, DEFAULT_CONFIG)
    }
}
