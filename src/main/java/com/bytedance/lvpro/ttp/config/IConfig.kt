/*
 * Base for config types. It supplies an optional interceptor, null unless overridden, and a
 * default value built by reflection from the implementing class's no-arg constructor.
 */
package com.bytedance.lvpro.ttp.config

import androidx.annotation.Keep
import com.bytedance.news.common.settings.api.annotation.IDefaultValueProvider

@Keep
interface IConfig<T> : IDefaultValueProvider<T> {
    fun interceptor(): IConfigInterceptor? = null

    override fun create(): T {
        val empty = javaClass.getDeclaredConstructor().newInstance()
        return empty as T
    }
}
