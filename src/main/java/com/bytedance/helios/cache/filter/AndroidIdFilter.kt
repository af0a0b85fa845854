/*
 * Lets a call be cached only when it has at least two parameters and the second equals
 * "android_id".
 */
package com.bytedance.helios.cache.filter

import com.bytedance.helios.apicache.ParametersFilter

/**
 * @ClassName AndroidIdFilter
 * @Description ：缓存 android id
 */
object AndroidIdFilter : ParametersFilter {
    override fun shouldCache(thisOrClass: Any?, parameters: Array<Any?>?): Boolean =
        (parameters?.size ?: 0) >= 2 && parameters?.get(1) == "android_id"
}
