/*
 * Exposes the decision engine's switches, limits and lists by calling the stored settings getter
 * again on every accessor call, so each value reflects whatever the getter returns at that moment.
 * init must run first to store that getter. Until then, or when the getter returns null or a null
 * decisionEngineConfig, every accessor reads a default-constructed DecisionEngineConfig instead.
 */
package com.bytedance.privacy.pumbaa.adapter.config.internal

import com.bytedance.privacy.pumbaa.adapter.api.PumbaaConfig
import com.bytedance.privacy.pumbaa.adapter.api.settings.DecisionEngineConfig
import com.bytedance.privacy.pumbaa.adapter.api.settings.PumbaaSettings

internal object DecisionEngineSwitchSettings {
    /**
     * Null until init runs. Nothing is cached, so getConfig invokes this getter anew on each call.
     */
    private var pumbaaSettingsGetter: (() -> PumbaaSettings?)? = null

    private fun getConfig(): DecisionEngineConfig {
        return pumbaaSettingsGetter?.invoke()?.decisionEngineConfig
            ?: DecisionEngineConfig()
    }

    fun init(config:PumbaaConfig){
        pumbaaSettingsGetter = config.pumbaaSettingsModel.pumbaaSettingsGetter
    }
    fun isEnable(): Boolean {
        return getConfig().enable
    }

    fun loggable(): Boolean {
        return getConfig().loggable
    }

    fun validateAble(): Boolean {
        return getConfig().enableValidate
    }

    fun nameListAble(): Boolean {
        return getConfig().enableNameList
    }

    fun tc(): Int {
        return getConfig().tc
    }

    fun capacity() = getConfig().capacity

    /**
     * A null block list counts as empty, so every biz passes. Only an exact match disables one:
     * with bizBlockList ["a"], bizAble("a") is false and bizAble("b") is true.
     */
    fun bizAble(biz: String): Boolean {
        return !getConfig().bizBlockList.orEmpty().contains(biz)
    }

    /**
     * Same rule as bizAble, applied to idBlockList.
     */
    fun idAble(id: String): Boolean {
        return !getConfig().idBlockList.orEmpty().contains(id)
    }

    fun getStrategyConfig(): String? {
        return getConfig().strategyConfig
    }

    fun getConstPoolConfig(): String? {
        return getConfig().constPoolConfig
    }

    /**
     * Null lists become empty lists, so callers never receive null.
     */
    fun getStrategyAllowList(): List<String> {
        return getConfig().allowStrategyList ?: emptyList()
    }

    fun getStrategyBlockList(): List<String> {
        return getConfig().ignoreStrategyList ?: emptyList()
    }
}
