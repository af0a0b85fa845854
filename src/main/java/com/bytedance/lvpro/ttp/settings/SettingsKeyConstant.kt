/*
 * Declares one settings key string as a compile-time constant.
 */
package com.bytedance.lvpro.ttp.settings

/**
 * 云控key的汇总类
 */
object SettingsKeyConstant {

    const val INDIVIDUAL_KEY = "capcut_ops_config"


}
