@file:JvmName("KvStorageKt")

package com.bytedance.lvpro.ttp.helper

import android.content.Context
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty

/**
 * Reads the value stored under key, choosing the getter by the type of defaultValue.
 * Supported types: Long, Int, String, Float, Boolean.
 */
fun <V> KvStorage.getValue(key: String, defaultValue: V): V = when (defaultValue) {
    is Long -> this.getLong(key, defaultValue)
    is Boolean -> this.getBoolean(key, defaultValue)
    is Int -> this.getInt(key, defaultValue)
    is Float -> this.getFloat(key, defaultValue)
    is String -> this.getString(key, defaultValue)
    else -> throw IllegalArgumentException("return type must be in the list:[Long|Int|String|Float|Double|Boolean]")
} as V

/**
 * Stores value under key, choosing the setter by the type of value.
 * Supported types: Long, Int, String, Float, Boolean.
 */
fun <V> KvStorage.setValue(key: String, value: V, sync: Boolean = false) {
    // The runtime type of value picks the setter. Any other type, including null, throws
    // IllegalArgumentException.
    when (value) {
        is Long -> this.putLong(key, value, sync)
        is Boolean -> this.putBoolean(key, value, sync)
        is Int -> this.putInt(key, value, sync)
        is Float -> this.putFloat(key, value, sync)
        is String -> this.putString(key, value, sync)
        else -> throw IllegalArgumentException("return type must be in the list:[Long|Int|String|Float|Double|Boolean]")
    }
}

/**
 * Builds the same delegate as appPreference, but the storage name must be given.
 */
fun <V> kvConfig(
    context: Context,
    storageName: String,
    key: String,
    defaultValue: V,
    sync: Boolean = false
): ReadWriteProperty<Any, V> = KVProperty(context, storageName, key, defaultValue, sync)

/**
 * Use this when a KvStorage instance already exists, instead of naming one by context and name.
 */
fun <V> kvConfigByStorage(
    storage: KvStorage,
    key: String,
    defaultValue: V,
    sync: Boolean = false
): ReadWriteProperty<Any, V> = KVProperty(storage, key, defaultValue, sync)

/**
 * Storage name defaults to "app.config".
 */
fun <V> appPreference(
    context: Context,
    key: String,
    defaultValue: V,
    sync: Boolean = false,
    storageName: String = "app.config"
): ReadWriteProperty<Any, V> = KVProperty(context, storageName, key, defaultValue, sync)

/**
 * Exposes key on this storage as a delegate with no setter.
 */
fun <V> KvStorage.readOnly(
    key: String,
    defaultValue: V
): ReadOnlyProperty<Any, V> = KVReadOnlyProperty(this, key, defaultValue)
