/*
 * Forwards every host repository read and write to the common IStoreRepo unchanged. Key names,
 * default values and return values are kept as given, including nullable defaults and the nullable
 * keys returned by getAll.
 */
package com.bytedance.pumbaa.monitor.adapter.impl

class StoreRepoImpl(private val storeRepo: com.bytedance.pumbaa.common.interfaces.IStoreRepo) : com.bytedance.helios.api.host.IStoreRepo {
    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return storeRepo.getBoolean(key, defValue)
    }

    /**
     * A null default is passed through, so this can return null.
     */
    override fun getString(key: String, defValue: String?): String? {
        return storeRepo.getString(key, defValue)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return storeRepo.getFloat(key, defValue)
    }

    override fun getAll(): Map<String?, Any?> {
        return storeRepo.getAll()
    }

    override fun putBoolean(key: String, value: Boolean) {
        storeRepo.putBoolean(key, value)
    }

    override fun putString(key: String, value: String) {
        storeRepo.putString(key, value)
    }

    override fun putFloat(key: String, value: Float) {
        storeRepo.putFloat(key, value)
    }

    /**
     * The returned set is whatever the underlying repo gives back, since this adapter makes no
     * copy of it.
     */
    override fun getStringSet(key: String, defValue: MutableSet<String>?): MutableSet<String>? {
        return storeRepo.getStringSet(key, defValue)
    }

    override fun getInt(key: String, defValue: Int): Int {
        return storeRepo.getInt(key, defValue)
    }

    override fun putInt(key: String, value: Int) {
        storeRepo.putInt(key, value)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return storeRepo.getLong(key, defValue)
    }

    override fun putLong(key: String, value: Long) {
        storeRepo.putLong(key, value)
    }

    override fun clear() {
        storeRepo.clear()
    }

    override fun remove(key: String) {
        storeRepo.remove(key)
    }

    /**
     * The set is handed to the underlying repo as given, without copying.
     */
    override fun putStringSet(key: String, value: MutableSet<String>) {
        storeRepo.putStringSet(key, value)
    }
}
