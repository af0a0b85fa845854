/*
 * Implements the settings library's Storage interface over one KvStorage named
 * "settings_mock_config". The companion creates that store, and every instance shares it. Writes
 * and most reads go straight to it. A null key is ignored on writes, and on reads it gives a fixed
 * fallback: "", 0, 0F or false. getBoolean with a default is the exception and returns the
 * default.
 */
package com.bytedance.lvpro.ttp.settings

import android.content.Context
import com.bytedance.lvpro.ttp.helper.KvStorage
import com.bytedance.lvpro.ttp.infrastructure.base.ModuleCommon
import com.bytedance.news.common.settings.api.Storage
import java.util.LinkedHashSet

class StorageMockManager: Storage {
    companion object {
        private val TAG = StorageMockManager::class.java.simpleName

        private const val STORAGE_NAME = "settings_mock_config"

        /**
         * This is created when the companion is first used, so ModuleCommon.application must
         * already return a Context then. All instances share this one store.
         */
        private val kvStorage = KvStorage(ModuleCommon.application as Context, STORAGE_NAME)

        /**
         * Returns the shared store's whole contents, independent of any instance.
         */
        fun all(): MutableMap<String, *> {
            return kvStorage.all()
        }
    }

    override fun putString(key: String?, value: String?) {
        key?: return
        // A null value is dropped, not stored, so an earlier value under the key stays.
        value?: return

        kvStorage.putString(key, value)
    }

    override fun putInt(key: String?, value: Int) {
        key?: return

        kvStorage.putInt(key, value)
    }

    override fun putLong(key: String?, value: Long) {
        key?: return

        kvStorage.putLong(key, value)
    }

    override fun putFloat(key: String?, value: Float) {
        key?: return

        kvStorage.putFloat(key, value)
    }
    override fun putStringSet(key: String?, value: MutableSet<String>?) {
    }

    override fun putBoolean(key: String?, value: Boolean) {
        key?: return

        kvStorage.putBoolean(key, value)
    }

    override fun getString(key: String?): String {
        key?: return ""
        // A missing key and a null from the store both come back as "".
        return kvStorage.getString(key, "")?: ""
    }

    override fun getString(key: String?, defValue: String?): String {
        // With a null key this returns "", not defValue, and a null stored result also becomes "".
        key?: return ""
        return kvStorage.getString(key, defValue)?: ""
    }

    override fun getInt(key: String?): Int {
        key?: return 0
        return kvStorage.getInt(key, 0)
    }

    override fun getInt(key: String?, defValue: Int): Int {
        // With a null key this returns 0, not defValue, and the same holds for getLong and
        // getFloat with defaults.
        key?: return 0

        return kvStorage.getInt(key, defValue)
    }

    override fun getLong(key: String?): Long {
        key?: return 0
        return kvStorage.getLong(key, 0)
    }

    override fun getLong(key: String?, defValue: Long): Long {
        key?: return 0
        return kvStorage.getLong(key, defValue)
    }

    override fun getFloat(key: String?): Float {
        key?: return 0F
        return kvStorage.getFloat(key, 0F)
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        key?: return 0F
        return kvStorage.getFloat(key, defValue)
    }

    override fun getBoolean(key: String?): Boolean {
        key?: return false
        return kvStorage.getBoolean(key, false)
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        // Unlike the other getters with a default, a null key here returns defValue.
        key?: return defValue
        return kvStorage.getBoolean(key, defValue)
    }

    override fun getStringSet(key: String?): Set<String> {
        return LinkedHashSet()
    }

    override fun getStringSet(key: String?, defaultValue: Set<String>?): Set<String> {
        return LinkedHashSet()
    }

    override fun remove(key: String?) {
        key?: return

        kvStorage.remove(key)
    }

    override fun clear() {
        // Clears the one shared store, so every instance sees it empty afterwards.
        kvStorage.clear()
    }

    override fun apply() {
    }

    override fun contains(key: String?): Boolean {
        key?: return false
        return kvStorage.contains(key)
    }
}
