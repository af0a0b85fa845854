/*
 * Read-write property delegate bound to one key in a KvStorage: every read passes the supplied
 * default to storage, and every write passes the value with the sync flag.
 */
package com.bytedance.lvpro.ttp.helper

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class KVProperty<T, V>(
    private val storage: KvStorage,
    private val key: String,
    private val defaultValue: V,
    private val sync: Boolean
) : ReadWriteProperty<T, V> {

    /**
     * Creates a KvStorage for storageName from the application context when it is non-null,
     * otherwise from the given context.
     */
    constructor(
        context: Context, storageName: String, key: String,
        defaultValue: V, sync: Boolean
    ) : this(
        KvStorage(context.applicationContext ?: context, storageName),
        key, defaultValue, sync
    )

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        return storage.getValue(key, defaultValue)
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: V) {
        // Nothing is cached here, so a later read always goes back to storage.
        storage.setValue(key, value, sync)
    }
}
