/*
 * Read-only property delegate over a single KvStorage key, built either from an existing storage
 * or from a context and storage name.
 */
package com.bytedance.lvpro.ttp.helper

import android.content.Context
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class KVReadOnlyProperty<T, V>(
    private val storage: KvStorage,
    private val key: String, private val defaultValue: V
) : ReadOnlyProperty<T, V> {

    /**
     * Like KVProperty, falls back to context when applicationContext is null.
     */
    constructor(context: Context, storageName: String, key: String, defaultValue: V) : this(
        KvStorage(context.applicationContext ?: context, storageName),
        key, defaultValue
    )

    /**
     * Storage is queried on every access with the supplied default; the delegate keeps no copy.
     */
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        return storage.getValue(key, defaultValue)
    }
}
