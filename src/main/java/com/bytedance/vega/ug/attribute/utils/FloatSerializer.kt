/*
 * Gson serializer that the shared gson instance uses for primitive floats, writing each as a JSON
 * string rather than a number.
 */
package com.bytedance.vega.ug.attribute.utils

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * 将float序列化为其字符串形式
 */
internal class FloatSerializer : JsonSerializer<Float> {
    override fun serialize(src: Float?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // For example, 1.25f is written as "1.25", with quotes.
        return JsonPrimitive(src?.toString())
    }
}
