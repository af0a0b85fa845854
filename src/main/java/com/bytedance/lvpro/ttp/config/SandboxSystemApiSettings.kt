/*
 * Declares the settings interface stored under common_settings, whose getConfig yields
 * SandboxSystemApiConfig and whose values can be mocked.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.news.common.settings.api.annotation.EnableMock
import com.bytedance.news.common.settings.api.annotation.Settings

@Settings(
    storageKey = "common_settings",
)
@EnableMock
interface SandboxSystemApiSettings : IConfigSetting<SandboxSystemApiConfig> {
    override fun getConfig(): SandboxSystemApiConfig
}
