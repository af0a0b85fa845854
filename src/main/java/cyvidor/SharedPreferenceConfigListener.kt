/*
 * Tracks whether the General and OrbuCode configs have both been saved. Once both flags are set,
 * it writes the current experiment group under "sandbox_rules_experiment_group". reset clears both
 * flags, so the group is written again only after both types are saved anew.
 */
package cyvidor

import android.content.SharedPreferences
import ttp.orbu.sdk.configuration.model.ConfigType

class SharedPreferenceConfigListener(
    private val experimentGroup: () -> String,
    private val configSharedPreferences: SharedPreferences
) {

    private var isGeneralConfigSaved = false
    private var isOrbuConfigSaved = false

    fun reset() {
        isGeneralConfigSaved = false
        isOrbuConfigSaved = false
    }

    fun handleConfigSave() {
        Logger.logi(
            "handleConfigSave - isGeneralConfigSaved: $isGeneralConfigSaved; " +
                    "isOrbuConfigSaved: $isOrbuConfigSaved; experimentGroup: ${experimentGroup()}",
            "SharedPreferenceConfigListener"
        )

        if (isGeneralConfigSaved && isOrbuConfigSaved) {
            configSharedPreferences.edit()
                .putString("sandbox_rules_experiment_group", experimentGroup())
                .apply()
        }
    }

    /**
     * Other config types leave the flags unchanged but still trigger the write check. Once both
     * flags are true, every later save rewrites the group.
     */
    fun onConfigSaved(type: ConfigType) {
        when (type) {
            ConfigType.General -> isGeneralConfigSaved = true
            ConfigType.OrbuCode -> isOrbuConfigSaved  = true
            else -> {}
        }
        handleConfigSave()
    }
}
