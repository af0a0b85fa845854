package com.bytedance.pumbaa.hybrid.inner.base.utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * The object as a map, nested objects and arrays turned into maps and lists, JSON null into null.
 */
fun JSONObject.jsonToMap(): Map<String, Any?> {
    val map = LinkedHashMap<String, Any?>()
    for (key in keys()) {
        map[key] = unwrap(opt(key))
    }
    return map
}

private fun unwrap(value: Any?): Any? = when (value) {
    JSONObject.NULL -> null
    is JSONObject -> value.jsonToMap()
    is JSONArray -> (0 until value.length()).map { unwrap(value.opt(it)) }
    else -> value
}

/**
 * A list as a JSON object keyed by position ("0", "1", ...); values JSON can't hold are kept as
 * their text.
 */
fun listToJsonObject(list: List<Any?>): JSONObject {
    val json = JSONObject()
    list.forEachIndexed { index, value ->
        json.put(index.toString(), JSONObject.wrap(value) ?: value?.toString() ?: JSONObject.NULL)
    }
    return json
}

@JvmName("listToJsonObjectOf")
fun List<Any?>.listToJsonObject(): JSONObject = listToJsonObject(this)
