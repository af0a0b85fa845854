package com.bytedance.helios.network.compare.entity

/**
 * The keys whose values differ between the new and the old map (a key missing on one side counts
 * as null there), each with the new value, then the old one.
 */
fun findDifferences(newMap: Map<String, Any?>, oldMap: Map<String, Any?>): Map<String, List<Any?>> {
    val diff = LinkedHashMap<String, List<Any?>>()
    (newMap.keys + oldMap.keys).forEach { key ->
        val newValue = newMap[key]
        val oldValue = oldMap[key]
        if (newValue != oldValue) {
            diff[key] = listOf(newValue, oldValue)
        }
    }
    return diff
}
