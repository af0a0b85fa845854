/*
 * Pairs each typed getter with a setter, alongside contains and removeKey.
 */
package com.bytedance.lv.ug.base.store

/**
 * Key-value store handed out by a StorageProvider; each getter returns defaultValue for an absent key.
 */
interface IStorage {
    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun setBoolean(key: String, value: Boolean)

    fun getInt(key: String, defaultValue: Int): Int

    fun setInt(key: String, value: Int)

    /**
     * Because defaultValue is a non-null String, an absent key can't be read as null; contains
     * tells it apart from a stored value equal to the default.
     */
    fun getString(key: String, defaultValue: String): String

    fun setString(key: String, value: String)

    fun getLong(key: String, defaultValue: Long): Long

    fun setLong(key: String, value: Long)

    fun getFloat(key: String, defaultValue: Float): Float

    fun setFloat(key: String, value: Float)

    fun getDouble(key: String, defaultValue: Double): Double

    fun setDouble(key: String, value: Double)

    fun contains(key: String): Boolean

    fun removeKey(key: String)
}
