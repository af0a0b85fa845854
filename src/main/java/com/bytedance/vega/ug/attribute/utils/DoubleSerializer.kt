/*
 * Gson serializer that the shared gson instance uses for primitive doubles, writing each as a JSON
 * string rather than a number.
 */
package com.bytedance.vega.ug.attribute.utils

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * 将double序列化为其字符串形式
 */
internal class DoubleSerializer : JsonSerializer<Double> {
    override fun serialize(src: Double?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // toString keeps the trailing ".0", so 2.0 is written as "2.0".
        return JsonPrimitive(src?.toString())
    }
}
