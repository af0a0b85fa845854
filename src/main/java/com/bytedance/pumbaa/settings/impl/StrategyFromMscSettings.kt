/*
 * Fetches the Android rule engine strategy sets kept under the "_from_msc" settings key as a raw
 * Gson JsonObject, leaving all parsing to the caller.
 */
package com.bytedance.pumbaa.settings.impl

import com.bytedance.ies.abmock.annotations.Group
import com.bytedance.ies.abmock.annotations.Owner
import com.bytedance.ies.abmock.annotations.Title
import com.bytedance.ies.abmock.settings.SettingsKey
import com.bytedance.pumbaa.base.settings.SettingsGetter
import com.google.gson.JsonObject

@Owner("dev.beta")
@Title(english = "rule_engine_strategy_sets_android_from_msc", value = "rule_engine_strategy_sets_android_from_msc")
@SettingsKey("rule_engine_strategy_sets_android_from_msc")
object StrategyFromMscSettings {

    @Group
    val VALUE: JsonObject? = null

    fun getDynamicStrategy(): JsonObject? {
        // The default here is a literal null rather than VALUE, though VALUE is also null, so
        // callers must handle a missing strategy.
        return SettingsGetter.getValue("rule_engine_strategy_sets_android_from_msc", JsonObject::class.java, null)
    }
}
