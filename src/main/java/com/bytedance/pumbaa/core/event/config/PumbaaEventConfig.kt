/*
 * Supplies the event pipeline config, read through SettingsGetter with DEFAULT as the fallback
 * value and cached after a non-null read.
 */
package com.bytedance.pumbaa.core.event.config

import com.bytedance.ies.abmock.annotations.ABKey
import com.bytedance.ies.abmock.annotations.Group
import com.bytedance.ies.abmock.annotations.Owner
import com.bytedance.ies.abmock.annotations.Title
import com.bytedance.pumbaa.base.settings.SettingsGetter

@Owner("janedoe")
@Title("pumbaa_event_android")
@ABKey("pumbaa_event_android", launchExperiment = true)
object PumbaaEventConfig {
    @Group(value = "pumbaa_event_android")
    val DEFAULT = EventPipelineConfig()

    private var cacheConfig: EventPipelineConfig? = null

    @Suppress("SENSITIVE_CODE_USAGE_WARNING")
    fun get(): EventPipelineConfig {
        val cache = cacheConfig
        if (cache != null) {
            return cache
        }

        val config = DEFAULT
        val result = SettingsGetter.getABValue("pumbaa_event_android", PumbaaEventConfig::class.java, config)
        // A null result is stored as null, so the next call queries again, and this call returns
        // DEFAULT.
        cacheConfig = result
        return result ?: config
    }
}
