/*
 * Holds a getter for PumbaaSettings, so callers get the settings each time they invoke it.
 */
package com.bytedance.privacy.pumbaa.adapter.api.settings

data class PumbaaSettingsModel(
    var pumbaaSettingsGetter: () -> PumbaaSettings
)
