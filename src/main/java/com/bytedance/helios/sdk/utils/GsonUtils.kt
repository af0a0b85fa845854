package com.bytedance.helios.sdk.utils

import com.google.gson.Gson

/**
 * JSON text of any value.
 */
object GsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJsonString(value: Any?): String = gson.toJson(value)
}
