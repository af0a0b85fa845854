/*
 * Shares one lazily built Gson and turns a JSON string into an NTResponse whose data field is
 * typed as T.
 */
package com.bytedance.vega.ug.attribute.data

import com.bytedance.vega.ug.attribute.utils.LoggerUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

val gson: Gson by lazy { Gson() }

/**
 * Null input, or any exception thrown while parsing, yields null and is logged rather than thrown.
 */
internal inline fun <reified T> String?.parseResponse(): NTResponse<T>? {
    return if (this != null) {
        runCatching {
            // The reified T builds NTResponse<T> at runtime, so Gson fills data as T instead of a
            // generic map.
            val type = TypeToken.getParameterized(NTResponse::class.java, T::class.java).type
            gson.fromJson<NTResponse<T>>(this, type)
        }.onFailure {
            LoggerUtils.e("AttributeAbilityManager", "[parseResponse]", it)
        }.getOrNull()
    } else null
}
