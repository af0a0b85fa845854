/*
 * Declares a typed key-value repository. Each getter takes a default value alongside its key, and
 * each putter writes one key. remove deletes one key and clear deletes all of them. getAll exposes
 * every entry, with nullable keys and values.
 */
package com.bytedance.pumbaa.common.interfaces

/**
 * One named key-value repository of the host's store.
 */
interface IStoreRepo {
    fun getBoolean(key: String, defValue: Boolean): Boolean
    fun getString(key: String, defValue: String?): String?
    fun getFloat(key: String, defValue: Float): Float
    fun getInt(key: String, defValue: Int): Int
    fun getLong(key: String, defValue: Long): Long
    fun getStringSet(key: String, defValue: MutableSet<String>?): MutableSet<String>?
    fun getAll(): Map<String?, Any?>
    fun putBoolean(key: String, value: Boolean)
    fun putString(key: String, value: String)
    fun putFloat(key: String, value: Float)
    fun putInt(key: String, value: Int)
    fun putLong(key: String, value: Long)
    fun putStringSet(key: String, value: MutableSet<String>)
    fun remove(key: String)
    fun clear()
}
