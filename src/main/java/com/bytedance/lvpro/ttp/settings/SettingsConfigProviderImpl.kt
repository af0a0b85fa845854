package com.bytedance.lvpro.ttp.settings

import com.bytedance.lvpro.ttp.infrastructure.base.ModuleCommon
import com.bytedance.news.common.settings.SettingsConfig

/**
 * The settings SDK's config for this app: the application context, and settings served by
 * RequestServiceImpl (the bundled settings.json).
 */
class SettingsConfigProviderImpl {
    val config: SettingsConfig
        get() = SettingsConfig.Builder()
            .context(ModuleCommon.application)
            .requestService(RequestServiceImpl())
            .build()
}
