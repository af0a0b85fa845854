/*
 * Declares the config settings interface, stored under "common_settings" with mocking enabled;
 * `PumbaaConfigSettings$$Impl` implements it.
 */
package com.bytedance.lvpro.ttp.pumbaa

import com.bytedance.lvpro.ttp.config.IConfigSetting
import com.bytedance.news.common.settings.api.annotation.EnableMock
import com.bytedance.news.common.settings.api.annotation.Settings

@Settings(storageKey = "common_settings")
@EnableMock
interface PumbaaConfigSettings : IConfigSetting<CapCutPumbaaConfig> {
    override fun getConfig(): CapCutPumbaaConfig
}
