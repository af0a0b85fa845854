/*
 * Wraps one shared Gson instance and one JsonParser so callers can turn objects into JSON strings
 * or trees, and read JSON back into typed objects, trees or string maps. The readers differ in how
 * they fail. The runCatching readers return null. The parseList and fromJson overloads pass the
 * Throwable to an optional callback, then return an empty list or null. parse lets Gson's
 * exceptions reach the caller.
 */
package com.bytedance.pumbaa.common.business.gson

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Gson utils.
 */
object GsonUtils {
    private val parser = JsonParser()
    private val gson = Gson()
    /**
     * Type token for Map<String, String>, built once so parseStringMap can deserialize into a
     * generic map, which a plain Class cannot describe.
     */
    private val empMapType = object : TypeToken<Map<String, String>?>() {}.type

    @JvmStatic
    fun toJsonString(o : Any?) : String {
        // A null input gives an empty string rather than Gson's text for null.
        if (o == null) return ""
        return gson.toJson(o)
    }

    @JvmStatic
    fun toJsonObject(o : Any?) : JsonObject{
        if(o == null) return JsonObject()
        // asJsonObject throws when the object serializes to something other than a JSON object,
        // such as a list; toJsonArray has the mirror rule.
        return gson.toJsonTree(o).asJsonObject
    }

    @JvmStatic
    fun toJsonArray(o : Any?) : JsonArray{
        if(o == null) return JsonArray()
        return gson.toJsonTree(o).asJsonArray
    }

    @JvmStatic
    fun <T> parse(fromData: String?, clazz: Class<T>): T {
        // Unlike fromJson, this catches nothing, so malformed JSON or a type mismatch reaches the
        // caller.
        return gson.fromJson(fromData, clazz)
    }

    @JvmStatic
    fun parseJsonElement(fromData: String?) : JsonElement? {
        return kotlin.runCatching {
            parser.parse(fromData)
        }.getOrNull()
    }

    @JvmStatic
    fun parseObject(fromData: String?) : JsonObject? {
        return kotlin.runCatching {
            // A valid array such as "[1]" fails the cast and yields null, the same as malformed
            // text.
            parser.parse(fromData).asJsonObject
        }.getOrNull()
    }

    fun parseList(fromData: String?) : JsonArray?{
        return kotlin.runCatching {
            parser.parse(fromData).asJsonArray
        }.getOrNull()
    }

    @JvmStatic
    fun parseStringMap(fromData: String?) : Map<String, String>?{
        if(fromData == null) return null
        return kotlin.runCatching {
            gson.fromJson<Map<String, String>>(fromData, empMapType)
        }.getOrNull()
    }

    @JvmStatic
    fun <T> parseList(fromData: String?, clazz: Class<Array<T>>, onThrowable : ((Throwable) -> Unit)? = null): MutableList<T> {
        // The class must be an array class such as Array<Foo>::class.java; a null result from Gson
        // becomes an empty mutable list.
        return try {
            (gson.fromJson<Array<T>>(fromData, clazz)?.toMutableList() ?: mutableListOf())
        }catch (tr : Throwable){
            onThrowable?.invoke(tr)
            mutableListOf()
        }
    }

    @JvmStatic
    fun <T> fromJson(
        fromData: String?,
        clazz: Class<T>,
        onThrowable: ((Throwable) -> Unit)? = null
    ): T? {
        return try {
            gson.fromJson(fromData, clazz)
        } catch (t: Throwable) {
            onThrowable?.invoke(t)
            null
        }
    }

    @JvmStatic
    fun <T> fromJson(
        fromData: String?,
        type: Type,
        onThrowable: ((Throwable) -> Unit)? = null
    ): T? {
        return try {
            gson.fromJson(fromData, type)
        } catch (t: Throwable) {
            onThrowable?.invoke(t)
            null
        }
    }

    @JvmStatic
    fun <T> fromJson(
        jsonElement: JsonElement?,
        clazz: Class<T>,
        onThrowable: ((Throwable) -> Unit)? = null
    ): T? {
        return try {
            gson.fromJson(jsonElement, clazz)
        } catch (t: Throwable) {
            onThrowable?.invoke(t)
            null
        }
    }
}
