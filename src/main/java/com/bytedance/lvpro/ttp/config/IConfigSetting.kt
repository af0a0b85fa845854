/*
 * Settings interface whose one accessor returns a typed config object.
 */
package com.bytedance.lvpro.ttp.config

import androidx.annotation.Keep
import com.bytedance.news.common.settings.api.annotation.ISettings

@Keep
interface IConfigSetting<C : IConfig<*>> : ISettings {
    fun getConfig(): C
}
