/*
 * Supplies field definitions for the "app2app" trigger from a fixed two-entry table, as a
 * non-singleton implementation of PumbaaFieldDefineProvider; contains and query read the same
 * read-only map, so contains is true exactly when query returns non-null.
 */
package com.bytedance.pumbaa.app2app

import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.config.FieldDefine
import com.bytedance.pumbaa.core.event.config.FieldScope
import com.bytedance.pumbaa.core.event.config.PumbaaFieldDefineProvider
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

@ServiceImpl(service = [PumbaaFieldDefineProvider::class], singleton = false)
class App2AppFieldDefineProvider : PumbaaFieldDefineProvider {

    /**
     * Both entries share the CallSite scope, String type and "/data/extra" path; each provider
     * instance builds its own copy.
     */
    private val map: Map<String, FieldDefine> = mapOf(
        "app2app_params" to FieldDefine(FieldScope.CallSite, ContextType.String, "/data/extra"),
        "call_site" to FieldDefine(FieldScope.CallSite, ContextType.String, "/data/extra")
    )

    companion object {
        const val TRIGGER_BIZ = "app2app"
    }

    /**
     * Matching is by exact key, so "App2app_params" is not found.
     */
    override fun contains(key: String): Boolean {
        return map.containsKey(key)
    }

    override fun query(key: String): FieldDefine? {
        return map[key]
    }

    override fun triggerBiz(): String {
        return TRIGGER_BIZ
    }

}
