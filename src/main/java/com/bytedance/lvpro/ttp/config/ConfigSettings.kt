/*
 * Reads a setting's config and lets that config's interceptor supply a replacement. A null from
 * the interceptor, or having no interceptor, returns the stored config.
 */
package com.bytedance.lvpro.ttp.config

import kotlin.reflect.KClass

fun <C : IConfig<*>> KClass<out IConfigSetting<C>>.getConfig(): C? {
    val setting = SettingsObtainer.obtain(this.java)

    setting.getConfig().interceptor()?.let {
        val intercepted = it.intercept(this, setting)
        return intercepted ?: setting.getConfig()
    } ?: kotlin.run {
        return setting.getConfig()
    }
}
