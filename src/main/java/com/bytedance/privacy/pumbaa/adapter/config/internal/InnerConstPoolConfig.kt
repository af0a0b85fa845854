package com.bytedance.privacy.pumbaa.adapter.config.internal

/**
 * The decision engine's constant pool: the pool given in the decision engine settings, if any.
 */
internal object InnerConstPoolConfig {
    val baseConfigs: List<String>?
        get() = DecisionEngineSwitchSettings.getConstPoolConfig()?.takeIf { it.isNotEmpty() }?.let { listOf(it) }

    val extraConfigs: List<String>?
        get() = null
}
