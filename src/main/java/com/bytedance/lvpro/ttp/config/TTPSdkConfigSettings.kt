/*
 * Declares a settings interface, stored under the common_settings key with mocking enabled, whose
 * getConfig yields a TTPSdkConfig.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.news.common.settings.api.annotation.EnableMock
import com.bytedance.news.common.settings.api.annotation.Settings

@Settings(storageKey = "common_settings")
@EnableMock
interface TTPSdkConfigSettings : IConfigSetting<TTPSdkConfig> {
    override fun getConfig(): TTPSdkConfig
}
