/*
 * Declares the settings accessor for the sandbox hard-block config, kept under the common_settings
 * storage key with mock support enabled.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.news.common.settings.api.annotation.EnableMock
import com.bytedance.news.common.settings.api.annotation.Settings

@Settings(storageKey = "common_settings")
@EnableMock

interface SandboxHardBlockSettings : IConfigSetting<SandboxHardBlockConfig> {

    override fun getConfig(): SandboxHardBlockConfig

}
