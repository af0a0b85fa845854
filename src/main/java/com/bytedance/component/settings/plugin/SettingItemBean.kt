package com.bytedance.component.settings.plugin

/**
 * 保存到缓存文件中的配置项信息
 */
data class SettingItemBean(var key: String? = null, var desc: String? = null, var owner: String? = null,
        var type: String? = null, var isSticky: Boolean = false, var isTransient: Boolean = false)
