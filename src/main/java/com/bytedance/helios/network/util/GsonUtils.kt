/*
 * Wraps a shared Gson helper with entry points that report conversion failures, and adds two
 * functions that reduce a JSON tree to its key structure. The parseList and fromJson wrappers
 * delegate and pass a failure callback. That callback sends an ExceptionEvent labelled
 * "label_gson_utils" that carries the input text. jsonStruct and jsonStructWithDataType build a
 * new tree, walking objects and arrays recursively up to MAX_DEPTH. They keep the keys and replace
 * leaf values. The object elements of an array are merged into one object, so the output array
 * always holds exactly one element.
 */
package com.bytedance.helios.network.util

import com.bytedance.helios.api.consumer.Reporter
import com.bytedance.helios.api.consumer.internal.ExceptionEvent
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.valuetype.ValueTypeProcessor
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type

object GsonUtils {

    val jsonParser = JsonParser()

    @JvmStatic
    fun toJsonString(target: Any?): String = com.bytedance.pumbaa.common.business.gson.GsonUtils.toJsonString(target)

    @JvmStatic
    fun toJsonObject(target: Any?): JsonObject = com.bytedance.pumbaa.common.business.gson.GsonUtils.toJsonObject(target)

    @JvmStatic
    fun <T> parse(fromData: String?, clazz: Class<T>): T = com.bytedance.pumbaa.common.business.gson.GsonUtils.parse(fromData, clazz)

    /**
     * No failure callback is attached here, so any exception thrown by jsonParser reaches the
     * caller without being reported.
     */
    @JvmStatic
    fun parse(fromData: String?): JsonElement = jsonParser.parse(fromData)

    /**
     * Depth starts at 0 for the root. Any subtree reached at depth 16 is replaced by the
     * "pns-null" marker instead of being walked further.
     */
    const val MAX_DEPTH = 16

    @JvmStatic
    fun jsonStruct(element: JsonElement, depth: Int = 0): JsonElement {
        if (depth >= MAX_DEPTH) {
            return JsonPrimitive("pns-null")
        }
        return when {

            element.isJsonArray -> {
                JsonArray().apply {
                    // Every object element writes into this one object, so a later element
                    // overwrites an earlier one that shares a key. Non-object elements are
                    // dropped. For example, [{"a":1},{"b":2},3] becomes [{"a":…,"b":…}].
                    val obj = JsonObject()

                    val asJsonArray = element.asJsonArray
                    asJsonArray.forEach { it ->
                        if (it.isJsonObject) {
                            val entrySet = it.asJsonObject.entrySet()
                            entrySet.forEach {
                                val key = it.key
                                val value = it.value
                                obj.add(key, jsonStruct(value, depth + 1))
                            }
                        }
                    }
                    // The merged object is added even when nothing was merged, so an empty array
                    // becomes [{}].
                    add(obj)
                }
            }

            element.isJsonObject -> {
                JsonObject().apply {
                    val entrySet = element.asJsonObject.entrySet()
                    entrySet.forEach {
                        val key = it.key
                        val value = it.value
                        this.add(key, jsonStruct(value, depth + 1))
                    }
                }
            }

            // Outside the offline environment, leaves (primitives and JSON null) are masked:
            // {"id":5} becomes {"id":"pns-null"}. In the offline environment the original leaf is
            // kept.
            !NetworkComponent.isOffLineEnv() -> JsonPrimitive("pns-null")

            else -> element
        }
    }

    @JvmStatic
    fun jsonStructWithDataType(element: JsonElement, depth: Int = 0): JsonElement {
        if (depth >= MAX_DEPTH) {
            return JsonPrimitive("pns-null")
        }
        return when {

            element.isJsonArray -> {
                JsonArray().apply {
                    val obj = JsonObject()

                    val asJsonArray = element.asJsonArray
                    asJsonArray.forEach {
                        if (it.isJsonObject) {
                            val entrySet = it.asJsonObject.entrySet()
                            entrySet.forEach {
                                // Entries whose value is a Kotlin null are skipped. A JsonNull
                                // value is not null, so it still goes through jsonStruct.
                                if (it.value == null) {
                                } else {
                                    val key = it.key
                                    val value = it.value
                                    obj.add(key, jsonStruct(value, depth + 1))
                                }
                            }
                        }
                    }
                    add(obj)
                }
            }

            element.isJsonObject -> {
                JsonObject().apply {
                    val entrySet = element.asJsonObject.entrySet()
                    entrySet.forEach {
                        if (it.value == null) {
                        } else {
                            val key = it.key
                            val value = it.value
                            this.add(key, jsonStruct(value, depth + 1))
                        }
                    }
                }
            }

            element.isJsonPrimitive -> {
                val primitive = element as JsonPrimitive
                // Numbers and booleans always become JsonNull. Strings are kept only when
                // ValueTypeProcessor.valueMatch returns a result.
                if (primitive.isString) {
                    val value = primitive.asString
                    val extraValue = ValueTypeProcessor.valueMatch(value)
                    // The match result is serialized and then parsed back into a JsonObject, so
                    // the output carries its fields rather than the raw string.
                    extraValue?.let { toJsonObject(toJsonString(it)) } ?: JsonNull.INSTANCE
                } else {
                    JsonNull.INSTANCE
                }
            }

            else -> {
                // Only a JsonNull input reaches this branch.
                JsonNull.INSTANCE
            }
        }
    }

    @JvmStatic
    fun <T> parseList(fromData: String?, clazz: Class<Array<T>>) = com.bytedance.pumbaa.common.business.gson.GsonUtils.parseList(fromData, clazz) {
        Reporter.report(
                ExceptionEvent(
                        throwable = it,
                        label = "label_gson_utils",
                        extra = mutableMapOf("json_string" to (fromData ?: ""))
                )
        )
    }

    @JvmStatic
    fun <T> fromJson(fromData: String?, clazz: Class<T>) = com.bytedance.pumbaa.common.business.gson.GsonUtils.fromJson(fromData, clazz) {
        Reporter.report(
                ExceptionEvent(
                        throwable = it,
                        label = "label_gson_utils",
                        extra = mutableMapOf("json_string" to (fromData ?: ""))
                )
        )
    }

    @JvmStatic
    fun <T> fromJson(fromData: String?, type: Type) = com.bytedance.pumbaa.common.business.gson.GsonUtils.fromJson<T>(fromData, type) {
        Reporter.report(
                ExceptionEvent(
                        throwable = it,
                        label = "label_gson_utils",
                        extra = mutableMapOf("json_string" to (fromData ?: ""))
                )
        )
    }

    @JvmStatic
    fun <T> fromJson(jsonElement: JsonElement?, clazz: Class<T>) =
            com.bytedance.pumbaa.common.business.gson.GsonUtils.fromJson(jsonElement, clazz) {
                Reporter.report(
                        ExceptionEvent(
                                throwable = it,
                                label = "label_gson_utils",
                                extra = mutableMapOf("json_string" to (jsonElement?.toString() ?: ""))
                        )
                )
            }
}
