/*
 * Converts the common library's SettingsData into SettingsValues field by field, so null fields
 * later read as empty defaults.
 */
package com.bytedance.lvpro.ttp.settings

import com.bytedance.news.common.settings.api.SettingsData

fun SettingsData.toSettingsValue(): SettingsValues {
    return SettingsValues(this.appSettings,
        this.userSettings,
        this.token,
        this.isFromServer)
}
