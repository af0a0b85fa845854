/*
 * Registered as a PumbaaFieldDefineProvider service implementation. It declares a fixed table of
 * nine host-app field names, each with its scope, value type and the path "/data/category", and
 * answers lookups against that table. Every entry shares the same scope and path, so entries
 * differ only by name and type.
 */
package com.bytedance.privacy.pumbaa.adapter.config.internal

import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.config.FieldDefine
import com.bytedance.pumbaa.core.event.config.FieldScope
import com.bytedance.pumbaa.core.event.config.PumbaaFieldDefineProvider
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl

@ServiceImpl(service = [PumbaaFieldDefineProvider::class])
class MyPumbaaFieldDefineProvider : PumbaaFieldDefineProvider {
    /**
     * Three keys hold String values: release_build, store_region and region_source. guest_mode is
     * Long. The five is_ flags are Bool. Because the map is immutable, the set of known fields
     * cannot change at runtime.
     */
    private val map = mapOf<String, FieldDefine>(
        "release_build" to FieldDefine(
            FieldScope.Global, ContextType.String, "/data/category"
        ),
        "store_region" to FieldDefine(
            FieldScope.Global, ContextType.String, "/data/category"
        ),
        "region_source" to FieldDefine(
            FieldScope.Global, ContextType.String, "/data/category"
        ),
        "is_guest_mode" to FieldDefine(
            FieldScope.Global, ContextType.Bool, "/data/category"
        ),
        "is_login" to FieldDefine(
            FieldScope.Global, ContextType.Bool, "/data/category"
        ),
        "is_not_consent" to FieldDefine(
            FieldScope.Global, ContextType.Bool, "/data/category"
        ),
        "is_kids_mode" to FieldDefine(
            FieldScope.Global, ContextType.Bool, "/data/category"
        ),
        "guest_mode" to FieldDefine(
            FieldScope.Global, ContextType.Long, "/data/category"
        ),
        "is_teen_mode" to FieldDefine(
            FieldScope.Global, ContextType.Bool, "/data/category"
        )
    )

    /**
     * Lookups are exact string matches. An unknown key returns false here and null from query.
     */
    override fun contains(key: String) = map.containsKey(key)

    override fun query(key: String) = map[key]

    /**
     * Tags these field definitions with the host-app trigger biz constant.
     */
    override fun triggerBiz(): String {
        return PumbaaFieldDefineProvider.TRIGGER_BIZ_HOST_APP
    }
}
