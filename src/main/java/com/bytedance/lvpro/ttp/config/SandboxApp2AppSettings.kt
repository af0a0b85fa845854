/*
 * Declares the settings interface stored under common_settings, with mocking enabled, whose
 * getConfig returns the sandbox app-to-app config.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.news.common.settings.api.annotation.EnableMock
import com.bytedance.news.common.settings.api.annotation.Settings

@Settings(storageKey = "common_settings")
@EnableMock
interface SandboxApp2AppSettings : IConfigSetting<SandboxApp2AppConfig> {

    override fun getConfig(): SandboxApp2AppConfig

}
