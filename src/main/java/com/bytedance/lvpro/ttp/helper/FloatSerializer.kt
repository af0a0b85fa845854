/*
 * Gson serializer that writes a Float as its Kotlin string form inside a JSON primitive instead of
 * as a JSON number.
 */
package com.bytedance.lvpro.ttp.helper

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class FloatSerializer : JsonSerializer<Float> {
    override fun serialize(
        src: Float?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // For example 0.5f is emitted as the quoted string "0.5" rather than a numeric literal.
        return JsonPrimitive(src?.toString())
    }
}
