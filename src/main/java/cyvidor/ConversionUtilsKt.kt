/*
 * Extension helpers that read optional JSON fields, convert between hex strings and byte arrays,
 * and load text from app assets or classpath resources.
 */
package cyvidor

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.nio.charset.Charset

/**
 * These getters return null when the key is missing or holds JSON null; a value of the wrong type
 * still throws, except in the array getter, which turns any failure into null.
 */
fun JSONObject.getOrNull(key: String): Any? = if (has(key) && !isNull(key)) get(key) else null

fun JSONObject.getStringOrNull(key: String): String? = if (has(key) && !isNull(key)) getString(key) else null
fun JSONObject.getIntOrNull(key: String): Int? = if (has(key) && !isNull(key)) getInt(key) else null
fun JSONObject.getBooleanOrNull(key: String): Boolean? = if (has(key) && !isNull(key)) getBoolean(key) else null
fun JSONObject.getJsonObjectOrNull(key: String): JSONObject? =
    if (has(key) && !isNull(key)) getJSONObject(key) else null
fun JSONObject.getJsonArrayOrNull(key: String): JSONArray? =
    runCatching { if (has(key) && !isNull(key)) getJSONArray(key) else null }
        .getOrNull()

fun String.hexToBytes():ByteArray {
    // Each byte takes two digits, so "abc" fails here; "ff" parses to 255, which toByte wraps to
    // -1.
    check(length % 2 == 0) { "Must have an even length" }

    return chunked(2)
        .map { it.toInt(16).toByte() }
        .toByteArray()
}

fun ByteArray.bytesToHex(): String = joinToString(
    separator = ""
) { "%02x".format(it) }

fun Context.readAssetText(path: String, charset: Charset = Charsets.UTF_8): String =
    assets.open(path).bufferedReader(charset).use { it.readText() }

fun String.readResourceText(): String? {
    val loader = NoOpAction::class.java.classLoader ?: return null
    val resource = loader.getResource(this) ?: return null
    return resource.readBytes().toString(Charsets.UTF_8)
}
