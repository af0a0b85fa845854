/*
 * Callback for receiving new settings values, where the passed value may be null.
 */
package com.bytedance.lvpro.ttp.settings

interface ISettingsUpdateListener {
    fun onSettingsUpdate(settingsData: SettingsValues?)
}
