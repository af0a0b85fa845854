/*
 * Supplies a lookup table of field definitions for the "Network" trigger biz, keyed by field names
 * such as url, header, domain or sandbox_state. Each definition pairs a FieldScope, a ContextType
 * and a path string. The path is one of two values, "/data/extra" or "/data/category". The table
 * is a read-only map built when the instance is created. contains and query only read that map,
 * and triggerBiz returns a constant, so no method needs to be called in any particular order and
 * none changes shared state.
 */
package com.bytedance.helios.network

import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.config.FieldDefine
import com.bytedance.pumbaa.core.event.config.FieldScope
import com.bytedance.pumbaa.core.event.config.PumbaaFieldDefineProvider
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

/**
 * Registered as a PumbaaFieldDefineProvider implementation with singleton = false. The service
 * framework may therefore create more than one instance, and each instance builds its own copy of
 * the map below.
 */
@ServiceImpl(service = [PumbaaFieldDefineProvider::class], singleton = false)
class NetworkFieldDefineProvider : PumbaaFieldDefineProvider {

    /**
     * Every entry uses FieldScope.CallSite. Most use ContextType.String, but query, query_mss,
     * header, header_mss and resp_header use ContextType.Any, so their values need not be strings.
     * Keys that describe the request's category go under "/data/category": response_code, scheme,
     * method, domain, domain_after_tnc, event_source, the sandbox_* keys and similar. The
     * remaining keys, such as url, path, header, body_string and user_agent, go under
     * "/data/extra". response_code is declared as a String even though it holds a numeric code.
     */
    private val map = mapOf(
        "url" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "webview_url" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "webview_channel" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "hybrid_channel" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "hybrid_is_isolate" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "hybrid_origin_url" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),

        "path" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "cal_path" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "query_fields" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "query" to FieldDefine(
            FieldScope.CallSite,
            ContextType.Any,
            "/data/extra"
        ),
        "query_str" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "query_mss" to FieldDefine(
            FieldScope.CallSite,
            ContextType.Any,
            "/data/extra"
        ),

        "header_fields" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "header" to FieldDefine(
            FieldScope.CallSite,
            ContextType.Any,
            "/data/extra"
        ),
        "header_mss" to FieldDefine(
            FieldScope.CallSite,
            ContextType.Any,
            "/data/extra"
        ),
        "cookie_fields" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "body_fields" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),

        "resp_header_fields" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "resp_header" to FieldDefine(
            FieldScope.CallSite,
            ContextType.Any,
            "/data/extra"
        ),
        "resp_cookie_fields" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "resp_body_fields" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "body_string" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "response_code" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),


        "dynamic_request_id" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "call_site" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "hybrid_reason" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "scheme" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "method" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "sandbox_method" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "domain" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "domain_after_tnc" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "domain_type" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "event_source" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "event_type" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "is_third_party" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "exempted_id_list" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "is_in_sandbox_region" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "sandbox_region_criteria" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "sandbox_state" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "user_agent" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "transition_dfid" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "report_reason" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "content_type" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "hybrid_router_dataflow_id" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "function_sig_name" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "sandbox_result" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "sandbox_channel" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "isolation_zone" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "dynamic_cdn_domain" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
        "ttnet_task_id" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "hybrid_origin_url" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "hybrid_origin_url_domain" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "x_tt_logid" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/extra"
        ),
        "x_tt_traceflag" to FieldDefine(
            FieldScope.CallSite,
            ContextType.String,
            "/data/category"
        ),
    )

    /**
     * TRIGGER_BIZ is a compile-time constant, so other code can read the biz name without creating
     * a provider instance.
     */
    companion object {
        const val TRIGGER_BIZ = "Network"
    }

    /**
     * Ties every definition in this map to the "Network" biz name. The value does not depend on
     * any instance state.
     */
    override fun triggerBiz(): String {
        return TRIGGER_BIZ
    }

    /**
     * The match is exact and case-sensitive, using the keys of the read-only map. No value in the
     * map is null, so this returns true exactly when query returns a non-null result for the same
     * key.
     */
    override fun contains(key: String): Boolean {
        return map.contains(key)
    }

    /**
     * Returns the stored definition, or null for an unknown key. For example,
     * query("response_code") gives FieldDefine(CallSite, String, "/data/category"), while
     * query("Response_Code") gives null.
     */
    override fun query(key: String): FieldDefine? {
        return map[key]
    }
}
