package com.bytedance.helios.cache.filter

import com.bytedance.helios.apicache.ParametersFilter

/**
 * @ClassName FilterFactory
 * @Description ：所有 ParametersFilter 的工厂类
 */
object FilterFactory {
    /**
     * "android_id" is registered up front, so it can be found before anything else registers.
     */
    private val globalFilters = mutableMapOf<String, ParametersFilter>().apply {
        put("android_id", AndroidIdFilter)
    }

    /**
     * register [ParametersFilter] in factory, and [name] to find filter in this factory.
     */
    fun registerParametersFilter(name: String, filter: ParametersFilter) {
        // A name already present is replaced, including the built-in "android_id".
        globalFilters[name] = filter
    }

    /**
     * Returns null for a name never registered.
     */
    fun getFilter(name: String): ParametersFilter? {
        return globalFilters[name]
    }
}
