package cyvidor

import org.json.JSONArray
import org.json.JSONObject

/** Call forms of the JSON readers that take the object as the first argument. */
fun getJsonObjectOrNull(json: JSONObject, key: String): JSONObject? = json.getJsonObjectOrNull(key)

fun getStringOrNull(json: JSONObject, key: String): String? = json.getStringOrNull(key)

/** The array's items, JSON objects as maps and arrays as lists. */
fun JSONArray.toList(): List<Any?> = (0 until length()).map { unwrap(opt(it)) }

/** The object's entries, JSON objects as maps and arrays as lists. */
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { unwrap(opt(it)) }

/** The object's entries as text. */
fun JSONObject.toStringMap(): Map<String, String> = keys().asSequence().associateWith { optString(it) }

fun JSONArray.toIterable(): Iterable<Any?> = toList()

fun Long.formatMillis(): String = formatMillis(this)

private fun unwrap(value: Any?): Any? = when (value) {
    is JSONObject -> value.toMap()
    is JSONArray -> value.toList()
    JSONObject.NULL -> null
    else -> value
}

/** The time as ISO-8601 text. */
fun Long.toDateString(): String = java.util.Date(this).formatIsoTimestamp()

/** The JSON type label of a value, for parse-error messages. */
private fun valueTypeOf(value: Any?): ValueType2 = when (value) {
    is Int -> ValueType2.IntType
    is Long -> ValueType2.LongType
    is Boolean -> ValueType2.BooleanType
    is Float -> ValueType2.FloatType
    is Double -> ValueType2.DoubleType
    is JSONArray -> ValueType2.ArrayType
    is JSONObject -> ValueType2.ObjectType
    else -> ValueType2.StringType
}

/** The value under key, of type T; a missing key or another type fails the parse. */
private inline fun <reified T> JSONObject.requireTyped(key: String, expected: ValueType2, convert: (Any) -> T?): T {
    if (!has(key) || isNull(key)) throw ConfigParseException(ValidationFailure.MissingKey(key))
    val value = get(key)
    return convert(value) ?: throw ConfigParseException(ValidationFailure.ParseError(key, expected, valueTypeOf(value)))
}

fun JSONObject.requireInt(key: String): Int =
    requireTyped(key, ValueType2.IntType) { v -> if (v is Number && v.toDouble() == v.toInt().toDouble()) v.toInt() else null }

fun JSONObject.requireLong(key: String): Long =
    requireTyped(key, ValueType2.LongType) { v -> if (v is Number && v.toDouble() == v.toLong().toDouble()) v.toLong() else null }

fun JSONObject.requireBoolean(key: String): Boolean = requireTyped(key, ValueType2.BooleanType) { v -> v as? Boolean }

fun JSONObject.requireString(key: String): String = requireTyped(key, ValueType2.StringType) { v -> v as? String }

fun JSONObject.requireJSONArray(key: String): JSONArray = requireTyped(key, ValueType2.ArrayType) { v -> v as? JSONArray }

fun JSONObject.requireJsonObject(key: String): JSONObject = requireTyped(key, ValueType2.ObjectType) { v -> v as? JSONObject }

fun JSONObject.getLongOrNull(key: String): Long? = if (has(key) && !isNull(key)) (opt(key) as? Number)?.toLong() else null

fun JSONObject.getJSONObjectOrNull(key: String): JSONObject? = getJsonObjectOrNull(key)

/** A value that is present but not one the field allows. */
fun getParseError(key: String, value: String): ConfigParseException =
    ConfigParseException(ValidationFailure.EncodingError(key, value))

fun invalidFieldException(key: String, value: String): ConfigParseException = getParseError(key, value)
