/*
 * Contract for looking up field definitions by key, with two trigger business name constants.
 */
package com.bytedance.pumbaa.core.event.config

interface PumbaaFieldDefineProvider {
    companion object {
        const val TRIGGER_BIZ_PIPELINE = "Pipeline"
        const val TRIGGER_BIZ_HOST_APP = "HostApp"
    }
    fun triggerBiz(): String
    fun contains(key: String): Boolean
    fun query(key: String): FieldDefine?
}
