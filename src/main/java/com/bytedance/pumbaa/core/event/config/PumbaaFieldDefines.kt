/*
 * Looks up a field key's FieldDefine (scope, context type and data path) for a given trigger biz.
 * Providers found through ServiceManager are loaded lazily on the first query. Those whose
 * triggerBiz equals TRIGGER_BIZ_HOST_APP join the internal set next to the built-in pipeline
 * provider, and every other provider is indexed by its triggerBiz. query asks the provider
 * registered for the requested biz first, then falls back to the first internal provider that
 * contains the key.
 */
package com.bytedance.pumbaa.core.event.config

import android.util.Log
import com.bytedance.pumbaa.core.event.ContextType
import com.ss.android.ugc.aweme.framework.services.ServiceManager

object PumbaaFieldDefines {

    const val DEFAULT_TRIGGER_BIZ = "Pipeline"

    private val pipelineFieldDefineProvider = object : PumbaaFieldDefineProvider {
        // Built-in table: Global fields describe the app state, CallSite fields describe a single
        // trigger. A key not listed here gives null from query and false from contains.
        private val map = mapOf(
            "pumbaa_app_version" to FieldDefine(FieldScope.Global, ContextType.String, "/data/category"),
            "pumbaa_version_code" to FieldDefine(FieldScope.Global, ContextType.String, "/data/category"),
            "sdk_version" to FieldDefine(FieldScope.Global, ContextType.String, "/data/category"),
            "background_status" to FieldDefine(FieldScope.Global, ContextType.String, "/data/category"),

            "report_category" to FieldDefine(FieldScope.CallSite, ContextType.String, "/data/category"),
            "strategy_id" to FieldDefine(FieldScope.CallSite, ContextType.String, "/data/category"),
            "strategy_version" to FieldDefine(FieldScope.CallSite, ContextType.String, "/data/category"),
            "report_sample" to FieldDefine(FieldScope.CallSite, ContextType.String, "/data/category"),
            "stack" to FieldDefine(FieldScope.CallSite, ContextType.String, "/data/extra"),
            "is_cross_stack" to FieldDefine(FieldScope.CallSite, ContextType.Bool, "/data/category"),
            "method_id" to FieldDefine(FieldScope.CallSite, ContextType.String, "/data/category"),
            "trigger_id" to FieldDefine(FieldScope.CallSite, ContextType.String, "/data/category"),
            "trigger_biz" to FieldDefine(FieldScope.CallSite, ContextType.String, "/data/category"),
            "is_before_init" to FieldDefine(FieldScope.Global, ContextType.Bool, "/data/category"),
            "pl_page_stack" to FieldDefine(FieldScope.Global, ContextType.StringArray, "/data/extra"),
            "pl_btm_stack" to FieldDefine(FieldScope.Global, ContextType.StringArray, "/data/extra"),
            "is_timeout_report" to FieldDefine(FieldScope.CallSite, ContextType.Bool, "/data/category"),
            "is_exceed_capacity" to FieldDefine(FieldScope.CallSite, ContextType.Bool, "/data/category"),
            "aggregated_trigger_ids" to FieldDefine(FieldScope.CallSite, ContextType.StringArray, "/data/category"),
            "stack_extra_info" to FieldDefine(FieldScope.CallSite, ContextType.String, "/data/extra"),
            "dfid" to FieldDefine(FieldScope.CallSite, ContextType.String, "/data/category"),
        )

        override fun triggerBiz(): String {
            return DEFAULT_TRIGGER_BIZ
        }

        override fun contains(key: String): Boolean {
            return map.containsKey(key)
        }

        override fun query(key: String): FieldDefine? {
            return map[key]
        }
    }

    // trigger_biz --> provider
    private val triggerBizProviders = mutableMapOf<String, PumbaaFieldDefineProvider>()
    /**
     * mutableSetOf keeps insertion order, and the pipeline provider is inserted first. It is
     * therefore checked first in the fallback, so a host-app provider cannot replace a key the
     * pipeline table already defines.
     */
    private val internalProviders = mutableSetOf<PumbaaFieldDefineProvider>(pipelineFieldDefineProvider)

    const val TAG = "PumbaaFieldDefines"

    /**
     * Double-checked emptiness test: the outer check skips locking once the map is filled, and the
     * inner check stops two threads from both loading. If only host-app providers are registered,
     * the map stays empty and the service lookup runs again on every query.
     */
    private fun initProvidersIfNeed() {
        if (triggerBizProviders.isEmpty()) {
            synchronized(triggerBizProviders) {
                if (triggerBizProviders.isEmpty()) {
                    val providers = ServiceManager.get().getServices(
                        PumbaaFieldDefineProvider::class.java
                    )
                    providers.forEach {
                        // A duplicate biz is only logged, so the provider that comes later in
                        // iteration order replaces the earlier one when it is stored below.
                        if (triggerBizProviders.containsKey(it.triggerBiz())) {
                            Log.e(TAG, "duplicate trigger biz: ${it.triggerBiz()}")
                        }
                        if (it.triggerBiz() == PumbaaFieldDefineProvider.TRIGGER_BIZ_HOST_APP) {
                            internalProviders.add(it)
                            return@forEach
                        }
                        triggerBizProviders[it.triggerBiz()] = it
                    }
                }
            }
        }
    }

    fun query(triggerBiz: String, key: String): FieldDefine? {
        initProvidersIfNeed()
        // 首先从外部定义中查找
        val definedProvider = triggerBizProviders[triggerBiz]
        // A non-null result from the biz provider wins, and null from it still falls back. For
        // example, query("Pipeline", "stack") with no provider registered for "Pipeline" reaches
        // the pipeline table and returns the CallSite String define at "/data/extra".
        return definedProvider?.query(key) ?: internalProviders.find {
            it.contains(key)
        }?.query(key)
    }

}
