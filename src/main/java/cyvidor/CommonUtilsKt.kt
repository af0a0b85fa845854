/*
 * Extension helpers shared across the package: version lists are parsed and compared, strings are
 * sliced, Base64-coded and hex-formatted, and string lists are compared case-insensitively. Maps
 * are reduced to JSON-friendly values before becoming JSON, and maps of string lists become query
 * strings.
 */
package cyvidor

import android.util.Base64
import java.util.Locale
import org.json.JSONObject

/**
 * Returns the first non-zero element comparison, so [1,2,3] against [1,3,0] gives a negative
 * value. The other list must be at least as long as this one or indexing throws, and any extra
 * elements in it are ignored.
 */
fun List<Int>.compareVersions(other: List<Int>): Int {
    return this.mapIndexed { index, value -> value.compareTo(other[index]) }.find { it != 0 } ?: 0
}
fun String.substringBetween(startDelimiter: String, endDelimiter: String): String {
    return this.substringAfter(startDelimiter).substringBefore(endDelimiter)
}
/**
 * Any part that is not an integer makes the whole result null: "1.2.3" gives [1,2,3], while "1.2a"
 * and "" give null.
 */
fun String.parseVersion(): List<Int>? {
    val versionParts =  this.trim().split('.')
    val resList = mutableListOf<Int>()
    for (versionPart in versionParts) {
        val intVal = versionPart.toIntOrNull()
        if (intVal == null) {
            return null
        } else {
            resList.add(intVal)
        }
    }
    return resList
}
fun List<String>.toLowerCaseAll() = toMutableList().map { it.lowercase(Locale.ROOT)  }

fun List<String>.containsValue(that: String, ignoreCase: Boolean = false): Boolean {
    return if (ignoreCase) toLowerCaseAll().contains(that.lowercase(Locale.ROOT)) else contains(that)
}
fun String.decodeBase64(): ByteArray {
    return Base64.decode(this.toByteArray(), Base64.DEFAULT)
}

fun ByteArray.encodeBase64(): String {
    return String(Base64.encode(this, Base64.DEFAULT))
}
fun List<String>.equalsLists(that : List<String>, ignoreCase: Boolean = false): Boolean {
    return if (ignoreCase) this.toLowerCaseAll().equals(that.toLowerCaseAll()) else this.equals(that)
}

fun String.toHexLiteral(): String {
    // Decimal input becomes hex, so "255" gives "0xff"; text that does not parse as an Int is
    // returned unchanged.
    return runCatching { "0x" + this.toInt().toString(16) }.getOrElse { this }
}

inline fun <reified R> List<Any?>.filterInstances(): List<R>? {
    val filtered = this.filterIsInstance<R>()
    // Null unless every element is an R, so one mismatched element rejects the whole list.
    return if (filtered.size == this.size) filtered else null
}

fun String.parseIntBetween(startDelimiter: String, endDelimiter: String): Int? {
    return substringBetween(startDelimiter, endDelimiter).toIntOrNull()
}

// Keeps JSON-friendly values, nested maps are sanitized, anything else is replaced by its class name
private fun Map<*, *>.sanitizeEntries(): Map<*, *> {
    return this.entries.map {
        val newValue = when (val v = it.value) {
            null,
            is List<*>,
            is String,
            is Number,
            is Boolean -> v
            is Map<*, *> -> v.sanitizeMap()
            else -> v?.javaClass?.simpleName
        }
        it.key to newValue
    }.toMap()
}

fun Map<*, *>.sanitizeMap(): Map<*, *>? =
    runCatching { sanitizeEntries() }.getOrNull()

fun Map<*, *>.toJsonString(): String =
    runCatching { JSONObject(sanitizeEntries()).toString() }.getOrNull() ?: ""
fun<T> List<T>.padList(padSize: Int, value: T): List<T> {
    return if (this.size < padSize)
        this + List(padSize - this.size) { value }
    else {
        this
    }
}

fun Map<String, List<String>>.buildQuery(delimiter: String = "&", separator: String = "="): String {
    val sb = StringBuffer()

    // Each value gets its own key pair, so {a=[1,2], b=[3]} becomes "a=1&a=2&b=3".
    val delimitedValues = entries.map { entry ->
        entry.value.joinToString(delimiter) { value ->
            "${entry.key}$separator$value"
        }
    }
    return sb.append(delimitedValues.joinToString(delimiter)).toString()
}
