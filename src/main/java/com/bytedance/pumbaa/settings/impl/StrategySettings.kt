/*
 * Fetches the Android rule engine strategy sets kept under "rule_engine_strategy_sets_android" as
 * an untyped Gson JsonObject for callers to parse.
 */
package com.bytedance.pumbaa.settings.impl

import com.bytedance.ies.abmock.annotations.Group
import com.bytedance.ies.abmock.annotations.Owner
import com.bytedance.ies.abmock.annotations.Title
import com.bytedance.ies.abmock.settings.SettingsKey
import com.bytedance.pumbaa.base.settings.SettingsGetter
import com.google.gson.JsonObject

@Owner("dev.gamma")
@Title(english = "rule_engine_strategy_sets_android", value = "rule_engine_strategy_sets_android")
@SettingsKey("rule_engine_strategy_sets_android")
object StrategySettings {

    @Group
    val VALUE: JsonObject? = null

    fun getDynamicStrategy(): JsonObject? {
        // The fallback VALUE is a val initialised to null, so this result can be null and callers
        // must check it.
        return SettingsGetter.getValue("rule_engine_strategy_sets_android", JsonObject::class.java, VALUE)
    }
}
