/*
 * Lets a config replace the value returned for a settings class; returning null keeps the stored
 * value.
 */
package com.bytedance.lvpro.ttp.config

import androidx.annotation.Keep
import kotlin.reflect.KClass

@Keep
interface IConfigInterceptor {
    fun <C : IConfig<*>> intercept(s: KClass<out IConfigSetting<C>>, setting: IConfigSetting<C>): C?
}
