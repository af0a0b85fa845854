/*
 * Gson serializer that writes a Double as its Kotlin string form inside a JSON primitive instead
 * of as a JSON number.
 */
package com.bytedance.lvpro.ttp.helper

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class DoubleSerializer : JsonSerializer<Double> {
    override fun serialize(
        src: Double?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // For example 2.0 is emitted as the quoted string "2.0", keeping the decimal point.
        return JsonPrimitive(src?.toString())
    }
}
