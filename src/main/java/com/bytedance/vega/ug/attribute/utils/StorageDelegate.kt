/*
 * Property delegate that loads a value through getter once, then answers from memory; each write
 * updates memory and calls setter.
 */
package com.bytedance.vega.ug.attribute.utils

import kotlin.reflect.KProperty

/**
 * for cache
 */
internal class StorageDelegate<T>(
    private val key: String,
    private val getter: (String) -> T,
    private val setter: (String, T) -> Unit
) {

    private var cachedValue: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // The cache counts as empty while it holds null, so a getter returning null runs again on
        // every access.
        return cachedValue ?: getter(key).also { cachedValue = it }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        cachedValue = value
        setter(key, value)
    }

}
