/*
 * Declares typed lookups of settings and AB values, each falling back to a caller-supplied
 * default.
 */
package com.bytedance.pumbaa.common.interfaces

interface SettingsService {

    /**
     * 获取Settings配置项，未取到时返回 defaultValue
     */

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String?, tClass: Class<*>, defaultValue: T): T

    /**
     * Unless overridden, AB lookups reuse getValue.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getABValue(key: String?, tClass: Class<*>, defaultValue: T): T = getValue(key, tClass, defaultValue)

}
