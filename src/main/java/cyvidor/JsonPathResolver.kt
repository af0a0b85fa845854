/*
 * Walks a dotted path such as "$.user.flags[1]" through nested maps, JSON objects, JSON arrays,
 * lists and plain objects, returning the value found or null. resolvePath splits the string on
 * dots, while resolvePathList takes ready-made segments. Both pass each segment to resolveSegment,
 * which strips an optional bracket index, and then to resolveKey, which looks the key up according
 * to the container type. Each resolution replaces resolvedKeys with a new map that records, for
 * each segment, whether its result was non-null.
 */
package cyvidor

import kotlin.collections.getOrNull
import org.json.JSONArray
import org.json.JSONObject

class JsonPathResolver {

    private var resolvedKeys: MutableMap<String, Boolean>? = null

    fun resolveSegment(segment: String, currentObj: Any?): Any? {
        return if (segment.contains(BRACKET_OPEN)) {
            val key = segment.substringBefore(BRACKET_OPEN)
            // Only the part before "[" is looked up. The index is applied only when that value is
            // a List or JSONArray, and no parsed index or an out-of-range one yields null.
            when (val nextInPath = resolveKey(key = key, currentObj = currentObj)) {
                is List<*> -> segment.parseIntBetween(BRACKET_OPEN, BRACKET_CLOSE)?.let { nextInPath.getOrNull(it.toInt()) }
                is JSONArray -> segment.parseIntBetween(BRACKET_OPEN, BRACKET_CLOSE)?.let { nextInPath.opt(it.toInt()) }
                else -> null
            }
        } else {
            resolveKey(key = segment, currentObj = currentObj)
        }
    }

    fun resolveKey(key: String, currentObj: Any?): Any? {
        return when (currentObj) {
            is Map<*, *> -> currentObj[key]
            is JSONObject -> resolveKey(key = key, currentObj = currentObj.toMap())
            is JSONArray -> resolveKey(key = key, currentObj = currentObj.toList())
            else -> {
                when {
                    currentObj == null -> null
                    // A key containing "@" selects an operation by the text between "@" and "(".
                    // Only convertBooleanToInt exists, turning true into 1 and false into 0. A
                    // non-Boolean value or any other name gives null.
                    key.contains(AT_SYMBOL) -> {
                        when (val dataKey = key.substringBetween(AT_SYMBOL, PAREN_OPEN)) {
                            CONVERT_BOOLEAN_TO_INT -> {
                                (currentObj as? Boolean)?.booleanToInt()
                            }
                            else -> null
                        }
                    }
                    else -> {
                        val mKey = key
                        val mObj = currentObj
                        // Every member with a matching name is called; the last result wins
                        var value: Any? = null
                        // Falls back to Kotlin reflection, calling each member named like the key
                        // with the receiver as its only argument.
                        mObj::class.members.forEach {
                            if (it.name == mKey) {
                                value = it.call(mObj)
                            }
                        }
                        value
                    }
                }
            }
        }
    }

    fun Boolean.booleanToInt() = if (this) 1 else 0

    fun getResolvedKeys() = resolvedKeys

    fun resolvePath(dataMap: Map<String, Any?>, pathToKey: String): Any? {
        return if (pathToKey.startsWith(ROOT_SYMBOL)) {
            var currentObj: Any? = dataMap
            resolvedKeys = mutableMapOf()
            pathToKey.split(DOT_SYMBOL).forEach { segment ->
                if (segment == ROOT_SYMBOL) return@forEach
                currentObj = resolveSegment(segment = segment, currentObj = currentObj)
                // The map is keyed by segment text, so a segment repeated in one path keeps only
                // its last outcome.
                resolvedKeys?.set(segment, currentObj != null)
            }
            currentObj
        } else {
            // A path not starting with "$" returns null and leaves the previous resolvedKeys in
            // place.
            null
        }
    }

    fun resolvePathList(dataMap: Map<String, Any?>, pathToKeyList: List<String>): Any? {
        // The list must start with exactly "$", and its elements are used as segments without
        // being split on dots.
        return if (pathToKeyList.getOrNull(0) == ROOT_SYMBOL) {
            var currentObj: Any? = dataMap
            resolvedKeys = mutableMapOf()
            pathToKeyList.forEach { segment ->
                if (segment == ROOT_SYMBOL) return@forEach
                currentObj = resolveSegment(segment = segment, currentObj = currentObj)
                resolvedKeys?.set(segment, currentObj != null)
            }
            currentObj
        } else {
            null
        }
    }

    fun setResolvedKeys(resolvedKeys: MutableMap<String, Boolean>?) {
        this.resolvedKeys = resolvedKeys
    }

    private companion object {
        const val ROOT_SYMBOL = "$"
        const val DOT_SYMBOL = "."
        const val BRACKET_OPEN = "["
        const val BRACKET_CLOSE = "]"
        const val AT_SYMBOL = "@"
        const val PAREN_OPEN = "("
        const val CONVERT_BOOLEAN_TO_INT = "convertBooleanToInt"
    }
}
