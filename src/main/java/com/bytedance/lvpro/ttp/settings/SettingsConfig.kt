/*
 * Bundles the options for setting up settings as an immutable data class. Only the context and the
 * URL provider must be given. Every other field has a default, such as null hooks for modifying,
 * mocking or storing settings and most flags off.
 */
package com.bytedance.lvpro.ttp.settings

import android.content.Context
import com.bytedance.lvpro.ttp.settings.depends.IMockSettings
import com.bytedance.lvpro.ttp.settings.depends.IModifyAppSettings
import com.bytedance.lvpro.ttp.settings.depends.ISettingsUrlProvider
import com.bytedance.news.common.settings.api.SharedPreferencesService

data class SettingsConfig constructor(
    val context: Context,
    val settingsUrlProvider: ISettingsUrlProvider,

    val modifyAppSettings: IModifyAppSettings? = null,
    val isUserReflect: Boolean = true,
    val isUseOneSpForAppSettings: Boolean = false,
    val updateVersionCode: String = "",
    val updateIntervalMinutes: Int = 60,
    val mockAppSettings: IMockSettings? = null,
    val enableDebugTool: Boolean = false,
    val settingsMockEnable: Boolean = true,
    val replaceStorageImpl: Boolean = false,
    val storageService: SharedPreferencesService? = null,
    val enableAnrOpt: Boolean = false,
    val isOverSea: Boolean = false,
    val isRemovePushProcess: Boolean = false,
    val enableLocalSettingsDataAsync: Boolean = false
)
{
}
