/*
 * Parses JVM method descriptors into classified parameter and return types. parseMethodDesc walks
 * the text between the parentheses, typeEnd finds where each type ends, and info sorts each type
 * into a DescType, singling out String, Lynx Callback and ReadableMap.
 */
package com.bytedance.pumbaa.hybrid.impl.utils

/**
 * Kinds of JVM descriptor types the bridge capture tells apart.
 */
enum class DescType {
    VOID, STRING, CALLBACK, READABLE_MAP, OBJECT, ARRAY, PRIMITIVE
}

data class DescInfo(val type: DescType, val descriptor: String)

data class MethodInfo(val params: List<DescInfo>, val returnType: DescInfo)

object ParseUtil {

    private val known = mapOf(
        "Ljava/lang/String;" to DescType.STRING,
        "Lcom/lynx/react/bridge/Callback;" to DescType.CALLBACK,
        "Lcom/lynx/react/bridge/ReadableMap;" to DescType.READABLE_MAP
    )

    /**
     * Splits a JVM method descriptor such as "(Ljava/lang/String;I)V" into its parameter types
     * and return type.
     */
    fun parseMethodDesc(desc: String): MethodInfo {
        require(desc.startsWith("(") && desc.indexOf(')') > 0) { "not a method descriptor: $desc" }
        val end = desc.indexOf(')')
        val params = mutableListOf<DescInfo>()
        var i = 1
        while (i < end) {
            val next = typeEnd(desc, i)
            params.add(info(desc.substring(i, next)))
            i = next
        }
        return MethodInfo(params, info(desc.substring(end + 1)))
    }

    /**
     * Array dimensions are skipped first, and then a class type runs through its ';'. For
     * "([Ljava/lang/String;J)V" starting at 1, the first type ends at 20, and J then takes one
     * char, ending at 21.
     */
    private fun typeEnd(desc: String, start: Int): Int {
        var i = start
        while (desc[i] == '[') i++
        return if (desc[i] == 'L') desc.indexOf(';', i) + 1 else i + 1
    }

    private fun info(d: String): DescInfo = DescInfo(
        when {
            d == "V" -> DescType.VOID
            // Any array, even an array of String, counts as ARRAY, since its descriptor starts
            // with "[".
            d.startsWith("[") -> DescType.ARRAY
            d.startsWith("L") -> known[d] ?: DescType.OBJECT
            else -> DescType.PRIMITIVE
        }, d
    )
}
