/*
 * Reads the rule engine configuration stored under the settings key "rule_engine_config" as a
 * RuleEngineConfig, with a default-constructed instance supplied as the fallback.
 */
package com.bytedance.pumbaa.settings.impl

import com.bytedance.ies.abmock.annotations.Group
import com.bytedance.ies.abmock.annotations.Owner
import com.bytedance.ies.abmock.annotations.Title
import com.bytedance.ies.abmock.settings.SettingsKey
import com.bytedance.pumbaa.base.settings.SettingsGetter
import com.bytedance.pumbaa.ruler.adapter.api.RuleEngineConfig

@Owner("dev.alpha")
@Title(english = "rule_engine_config", value = "rule_engine_config")
@SettingsKey("rule_engine_config")
object RuleEngineSettings {
    @Group
    val VALUE: RuleEngineConfig = RuleEngineConfig()

    @JvmStatic
    fun get(): RuleEngineConfig {
        return SettingsGetter.getValue("rule_engine_config", RuleEngineConfig::class.java, VALUE)
    }
}
