/*
 * Shared helpers: a lazily built Gson that routes floats and doubles through the string
 * serializers, plus null and empty checks for strings.
 */
package com.bytedance.vega.ug.attribute.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal val gson: Gson by lazy {
    GsonBuilder()
        .registerTypeAdapter(Float::class.javaPrimitiveType, FloatSerializer())
        .registerTypeAdapter(Double::class.javaPrimitiveType, DoubleSerializer())
        .create()
}

internal fun Any.toJson(): String = gson.toJson(this)


internal fun String?.isNotNullOrEmpty() = this != null && this.isNotEmpty()

/**
 * An empty string becomes null so callers can chain ?: fallbacks; a blank " " is kept.
 */
internal fun String.takeIfNotEmpty(): String? = takeIf { isNotEmpty() }
