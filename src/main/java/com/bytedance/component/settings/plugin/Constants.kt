/*
 * Shared names for the settings collection plugin: ASM descriptors and internal names of the
 * settings annotations, JVM method names, and the paths of the provider class and the JSON cache.
 */
package com.bytedance.component.settings.plugin

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter
import com.bytedance.news.common.settings.api.annotation.ISettings
import com.bytedance.news.common.settings.api.annotation.Settings
import org.objectweb.asm.Type

object Constants {
    /**
     * Type.getDescriptor yields the L-prefixed, semicolon-terminated form with slashes, while
     * getInternalName yields the bare slash-separated name.
     */
    val ANNOTATION_SETTINGS = Type.getDescriptor(Settings::class.java)
    val ANNOTATION_SETTINGS_INTERNAL_NAME = Type.getInternalName(ISettings::class.java)
    val ANNOTATION_SETTINGS_GETTER = Type.getDescriptor(AppSettingGetter::class.java)

    /**
     * <init> is the JVM's name for constructors, unlike the plain init below.
     */
    const val METHOD_INIT_NAME = "<init>"
    const val METHOD_INIT_MAP_NAME = "init"

    /**
     * These names match the properties of SettingItemBean.
     */
    const val ARG_KEY = "key"
    const val ARG_DESC = "desc"
    const val ARG_OWNER = "owner"
    const val ARG_IS_STICKY = "isSticky"
    const val ARG_IS_TRANSIENT = "isTransient"

    const val SETTINGS_CONFIG_CLASS = "Lcom.bytedance.news.common.settings.SettingItemInfo;"
    const val SETTINGS_CONFIG_CLASS_INTERNAL_NAME = "com/bytedance/news/common/settings/SettingItemInfo"

    const val ALL_SETTINGS_PROVIDER = "com/bytedance/news/common/settings/AllSettingsProvider"
    /**
     * Expands to the provider's internal name followed by .class, which is its class file path
     * relative to a class root.
     */
    const val ALL_SETTINGS_PROVIDER_RELATIVE_PATH = "$ALL_SETTINGS_PROVIDER.class"

    const val METHOD_GET_SERVER_SETTINGS_STORAGE_KEYS = "getServerSettingsStorageKeys"

    const val METHOD_GET_LOCAL_SETTINGS_STORAGE_KEYS = "getLocalSettingsStorageKeys"

    const val METHOD_LOCAL_AB_STORAGE_KEYS = "getLocalAbStorageKeys"

    const val SETTINGS_CACHE_DIR = "outputs"
    const val SETTINGS_CACHE_FILE_NAME = "all_settings.json"

}
