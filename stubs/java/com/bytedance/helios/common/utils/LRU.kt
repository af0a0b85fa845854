// Stand-in for the Helios SDK's LRU (com.bytedance.helios.common.utils), not published: a map
// that keeps the maxSize most recently used entries.
package com.bytedance.helios.common.utils

class LRU<K, V>(private val maxSize: Int) : LinkedHashMap<K, V>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > maxSize
}
