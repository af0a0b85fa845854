/*
 * Declares the settings interface that returns SandboxThirdPartySdkConfig from getConfig, with
 * storage under common_settings and mocking enabled.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.news.common.settings.api.annotation.EnableMock
import com.bytedance.news.common.settings.api.annotation.Settings

@Settings(storageKey = "common_settings")
@EnableMock
interface SandboxThirdPartySdkSettings : IConfigSetting<SandboxThirdPartySdkConfig> {
    override fun getConfig(): SandboxThirdPartySdkConfig
}
