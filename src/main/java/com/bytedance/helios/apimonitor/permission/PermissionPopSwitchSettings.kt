/*
 * Supplies the pop-up switch. It reads the config under the settings key once, on first use, and
 * falls back to defaultConfig, whose enable is true.
 */
package com.bytedance.helios.apimonitor.permission

import com.bytedance.ies.abmock.annotations.Group
import com.bytedance.ies.abmock.annotations.Owner
import com.bytedance.ies.abmock.annotations.Title
import com.bytedance.ies.abmock.settings.SettingsKey
import com.bytedance.pumbaa.base.settings.SettingsGetter

@Owner("example_owner")
@Title("permission pop up settings for PnS")
@SettingsKey("pns_permission_pop_up_service_settings")
object PermissionPopSwitchSettings {
    @Group(isDefault = true)
    val defaultConfig = PermissionPopUpConfig()

    /**
     * Lazy, so a settings change after the first read is not seen.
     */
    val config: PermissionPopUpConfig by lazy {
        SettingsGetter.getValue("pns_permission_pop_up_service_settings", PermissionPopUpConfig::class.java, defaultConfig)
    }

    fun get(): PermissionPopUpConfig {
        return config
    }
}
