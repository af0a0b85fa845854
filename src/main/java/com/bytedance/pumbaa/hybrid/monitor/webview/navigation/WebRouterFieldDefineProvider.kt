/*
 * Declares the fields a WebRouter event can carry and where each one sits in the event JSON, so
 * the event framework can look them up through the PumbaaFieldDefineProvider interface. The class
 * is registered as a service implementation with singleton set to false. Each instance holds its
 * own read-only map from field name to FieldDefine. Lookups go through contains and query against
 * that map, and triggerBiz names the business the set belongs to. Every entry is scoped to the
 * call site. Most entries are strings, two are string arrays and one is a long.
 */
package com.bytedance.pumbaa.hybrid.monitor.webview.navigation

import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.config.FieldDefine
import com.bytedance.pumbaa.core.event.config.FieldScope
import com.bytedance.pumbaa.core.event.config.PumbaaFieldDefineProvider
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

@ServiceImpl(service = [PumbaaFieldDefineProvider::class], singleton = false)
class WebRouterFieldDefineProvider : PumbaaFieldDefineProvider {
    companion object {
        /**
         * Returned by triggerBiz to tie these field definitions to WebRouter events.
         */
        const val TRIGGER_BIZ = "WebRouter"
    }

    /**
     * Each logicJsonPtr is a slash path into the event JSON. Of the 25 entries, 8 go under
     * /data/category: scheme, domain, domain_type, event_type, webrouter_caller, webrouter_callee,
     * webrouter_sec_link_scene and webrouter_is_interior. The other 17 go under /data/extra.
     */
    private val map = mapOf(
        "scheme" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/category",
        ),
        "url" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),
        "domain" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/category",
        ),
        "domain_type" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/category",
        ),
        "query_fields" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),
        "path" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),
        "event_type" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/category",
        ),
        "webrouter_view_class" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),
        "webrouter_view_hierarchy" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),
        "webrouter_type" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),
        "webrouter_container_type" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),
        "webrouter_container_name" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),

        "webrouter_caller" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/category",
        ),
        "webrouter_callee" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/category",
        ),
        "webrouter_caller_component" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),
        "webrouter_router_url" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),
        "webrouter_router_path" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),
        "webrouter_router_query_field" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.StringArray,
            logicJsonPtr = "/data/extra",
        ),
        "webrouter_session_id" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),
        "webrouter_jump_times" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.Long,
            logicJsonPtr = "/data/extra",
        ),
        "webrouter_spark_runtime" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),
        "webrouter_sec_link_scene" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/category",
        ),
        "webrouter_is_interior" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/category",
        ),
        "webrouter_caller_stack" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.String,
            logicJsonPtr = "/data/extra",
        ),
        "webrouter_pre_url_info" to FieldDefine(
            scope = FieldScope.CallSite,
            type = ContextType.StringArray,
            logicJsonPtr = "/data/extra",
        ),
    )

    override fun triggerBiz(): String {
        return TRIGGER_BIZ
    }

    /**
     * Keys are matched exactly and case-sensitively, so "url" is declared but "URL" is not.
     */
    override fun contains(key: String): Boolean {
        return map.containsKey(key)
    }

    /**
     * Returns null for any name that is not in the map, for example query("host").
     */
    override fun query(key: String): FieldDefine? {
        return map.get(key)
    }
}
