/*
 * Helpers that replace nulls with empty or zero defaults and convert native ValueWrapper vectors
 * into JSONObject.
 */
package com.bytedance.ilasdk.internal

import com.bytedance.ilasdk.jni.ValudeWrapperVector
import com.bytedance.ilasdk.jni.ValueType
import com.bytedance.ilasdk.jni.ValueWrapper
import org.json.JSONObject

internal fun String?.getOrDefault() = this ?: ""
internal fun Int?.getOrDefault() = this ?: 0
internal fun Double?.getOrDefault() = this ?: 0.0
internal fun Float?.getOrDefault() = this ?: 0f
internal fun Long?.getOrDefault() = this ?: 0L
internal fun Boolean?.getOrDefault() = this ?: false

/**
 * Out-of-range values keep only the low 32 bits; for example, 4294967297L becomes 1.
 */
public fun Long?.toIntOrDefault(): Int = this?.toInt() ?: 0
public fun Long?.toDoubleOrDefault(): Double = this?.toDouble() ?: 0.0
public fun Double?.toFloatOrDefault(): Float = this?.toFloat() ?: 0f
public fun Double?.toIntOrDefault(): Int = this?.toInt() ?: 0

/**
 * Picks the field that matches the wrapper's type, and a null type_ throws NullPointerException
 * through !!.
 */
internal val ValueWrapper.value: Any get() = when (type_!!) {
    ValueType.kValueInt -> int_value_
    ValueType.kValueFloat -> float_value_
    ValueType.kValueString -> str_value_
}

/**
 * Each wrapper becomes one entry keyed by key_name_, so a later duplicate key overwrites an
 * earlier one.
 */
internal fun ValudeWrapperVector?.parseJSONObject(): JSONObject? {
    return this?.let {
        val obj = JSONObject()
        it.forEach { wrapper ->
            obj.put(wrapper.key_name_, wrapper.value)
        }
        return@let obj
    }
}
