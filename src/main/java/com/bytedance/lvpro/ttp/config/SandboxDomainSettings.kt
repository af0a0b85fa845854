/*
 * Declares the settings contract, stored under common_settings, whose getConfig yields the parsed
 * SandboxDomainConfig.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.news.common.settings.api.annotation.EnableMock
import com.bytedance.news.common.settings.api.annotation.Settings

@Settings(storageKey = "common_settings")
@EnableMock
interface SandboxDomainSettings : IConfigSetting<SandboxDomainConfig> {
    override fun getConfig(): SandboxDomainConfig
}
