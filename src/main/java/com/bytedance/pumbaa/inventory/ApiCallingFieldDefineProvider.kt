/*
 * Declares the field definitions for the "Apicalling" trigger business: a fixed two-entry map from
 * field key to a call-site-scoped FieldDefine giving its context type and a path string. contains
 * and query both read that one map.
 */
package com.bytedance.pumbaa.inventory

import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.config.FieldDefine
import com.bytedance.pumbaa.core.event.config.FieldScope
import com.bytedance.pumbaa.core.event.config.PumbaaFieldDefineProvider
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

@ServiceImpl(service = [PumbaaFieldDefineProvider::class], singleton = false)
class ApiCallingFieldDefineProvider : PumbaaFieldDefineProvider {
    /**
     * Only these two keys are known. Any other key makes contains return false and query return
     * null.
     */
    private val map = mapOf(
        "contact_permission" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category",
        ),
        "query_uri" to FieldDefine(
            FieldScope.CallSite,
            ContextType.StringArray,
            "/data/extra"
        ),
    )

    companion object {
        const val TRIGGER_BIZ = "Apicalling"
    }

    override fun triggerBiz(): String = TRIGGER_BIZ
    override fun contains(key: String): Boolean {
        return map.containsKey(key)
    }

    override fun query(key: String): FieldDefine? {
        return map[key]
    }
}
