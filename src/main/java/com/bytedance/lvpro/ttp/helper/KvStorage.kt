/*
 * Wraps one named SharedPreferences file with typed getters and chainable setters. Each put method
 * first calls needToSave, which reads the current value through the getValue extension and skips
 * the edit if it matches. Every remaining write goes through put.
 */
package com.bytedance.lvpro.ttp.helper

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.lvpro.ttp.AppContext

class KvStorage(context: Context, name: String) {

    /**
     * The file is opened on first access, not at construction, and every later call reuses this
     * instance.
     */
    private val sp by lazy {
        LookiStorageAdapter.createSharedPreferences(context, 0, name)
    }

    /**
     * One editor takes all changes staged by the block. commit writes them before returning, while
     * apply returns at once and writes in the background.
     */
    private fun put(sync: Boolean, put: (SharedPreferences.Editor.() -> Unit)) {
        val editor = sp.edit()
        put(editor)
        if (sync) {
            editor.commit()
        } else {
            editor.apply()
        }
    }

    fun all(): MutableMap<String, *> = sp.all

    operator fun contains(key: String): Boolean = sp.contains(key)

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    /**
     * Returns this whether or not anything was written, so calls like putBoolean(a,
     * true).putInt(b, 1) can be chained.
     */
    fun putBoolean(key: String, value: Boolean, sync: Boolean = false): KvStorage {
        if (needToSave(key, value, false)) {
            put(sync) {
                putBoolean(key, value)
            }
        }
        return this
    }

    fun getInt(key: String, defValue: Int): Int = sp.getInt(key, defValue)

    fun putInt(key: String, value: Int, sync: Boolean = false): KvStorage {
        if (needToSave(key, value, -1)) {
            put(sync) {
                putInt(key, value)
            }
        }
        return this
    }

    fun getLong(key: String, defValue: Long): Long = sp.getLong(key, defValue)

    fun putLong(key: String, value: Long, sync: Boolean = false): KvStorage {
        if (needToSave(key, value, -1L)) {
            put(sync) {
                putLong(key, value)
            }
        }
        return this
    }

    fun getFloat(key: String, defValue: Float): Float = sp.getFloat(key, defValue)

    fun putFloat(key: String, value: Float, sync: Boolean = false): KvStorage {
        if (needToSave(key, value, -1f)) {
            put(sync) {
                putFloat(key, value)
            }
        }
        return this
    }

    fun getString(key: String, defValue: String?): String? = sp.getString(key, defValue)

    fun putString(key: String, value: String, sync: Boolean = false): KvStorage {
        if (needToSave(key, value, "")) {
            put(sync) {
                putString(key, value)
            }
        }
        return this
    }

    /**
     * Unlike the put methods, remove and clear always open an edit and never compare against
     * stored values.
     */
    fun remove(key: String, sync: Boolean = false) {
        put(sync) {
            remove(key)
        }
    }

    fun clear(sync: Boolean = false) {
        put(sync) {
            clear()
        }
    }

    /**
     * Returns true when the key is absent or its stored value differs. The key is known to exist
     * by then, so defaultValue only picks the getter type. Example: "n" holds 3, so putInt("n", 3)
     * finds the values equal and skips the write, while putInt("n", 4) writes.
     */
    private fun needToSave(key: String, value: Any, defaultValue: Any): Boolean {
        if (!sp.contains(key)) {
            return true
        }
        val originValue: Any = getValue(key, defaultValue)
        if (originValue == value) {
            if (AppContext.debug) {
                ByteInfoLogger.d(
                    "KvStorage", "key: $key, newValue: $value, originValue: $originValue"
                )
            }
            return false
        }
        return true
    }
}
