package com.bytedance.helios.apicache

/**
 * Parameters filter.
 */
interface ParametersFilter {
    /**
     * should cache.
     * if the invoke parameters return false, will not cache this method.
     */
    fun shouldCache(
            thisOrClass: Any?,
            parameters: Array<Any?>?
    ): Boolean
}
