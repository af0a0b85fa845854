/*
 * Finds one registry implementation by reflection and, for a given expose time, reads the config
 * of each settings class that registry lists, logging each config it gets. If the registry cannot
 * be loaded, expose does nothing.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.news.common.settings.api.annotation.ExposeTime
import kotlin.reflect.KClass

/**
 * 记录哪些 settings 在哪个时机要曝光。
 */
interface ConfigSettingExposeRegistry {
    companion object {
        private const val TAG = "ConfigSettingExposeRegistry"

        /**
         * Resolved once, on first use. Any failure is logged and leaves null, so every later
         * expose call is a no-op: a missing class, a missing no-arg constructor, or an instance of
         * the wrong type.
         */
        private val impl by lazy {
            try {
                val clazz = Class.forName("com.vega.config.ConfigSettingExposeRegistryImpl")

                val noArgsConstructor = clazz.getDeclaredConstructor()
                noArgsConstructor.isAccessible = true
                val instance = noArgsConstructor.newInstance()

                instance as ConfigSettingExposeRegistry
            } catch (e: Throwable) {
                ByteInfoLogger.e(TAG, "reflect error.", e)
                null
            }
        }

        fun expose(time: ExposeTime) {
            impl?.apply {
                val exposes = getSettingsByExposeTime(time)
                // The safe cast checks only that the entry is a KClass, because type arguments are
                // erased at runtime.
                exposes?.forEach {
                    (it as? KClass<out IConfigSetting<IConfig<*>>>)?.getConfig()?.apply {
                        ByteInfoLogger.i(TAG, "auto expose at $time: ${this.javaClass.canonicalName}")
                    }
                }
            }
        }
    }

    fun getSettingsByExposeTime(time: ExposeTime): List<KClass<*>>
}
