/*
 * Serves typed config reads and writes by passing each call to the IDataStorage that
 * DataStorageManager's provider supplies, created on first use. getValue adds JSON decoding with
 * Gson. erase may check that the key exists before deleting, depending on a DataProvider flag. One
 * shared instance is exposed as INSTANCE.
 */
package com.bytedance.ies.abmock.datacenter.storage

import android.util.Log
import com.bytedance.article.common.monitor.stack.ExceptionMonitor
import com.bytedance.ies.abmock.datacenter.DataProvider
import com.bytedance.ies.abmock.datacenter.DataStorageManager
import com.google.gson.Gson
import java.lang.reflect.Type

class ConfigCenterRepo : IConfigRepo {
    companion object {
        @JvmField
        val INSTANCE = ConfigCenterRepo()
    }

    /**
     * Resolved lazily, so the DataStorageManager provider must be in place before the first call
     * on this repo, not before it is constructed.
     */
    private val configRepo: IDataStorage by lazy {
        DataStorageManager.getInstance().getProvider().provideConfigRepo()
    }
    val gson: Gson by lazy { Gson() }

    override fun load() {
        configRepo.load()
        // Logs every stored pair after loading, with the whole map rendered into the message.
        Log.d("config_center_repo", "dump all config center kv ${configRepo.getAll()}")
    }

    override fun getIntValue(key: String?, defaultValue: Int): Int {
        return configRepo.getInt(key, defaultValue)
    }

    override fun getLongValue(key: String?, defaultValue: Long): Long {
        return configRepo.getLong(key, defaultValue)
    }

    override fun getStringValue(key: String?, defaultValue: String?): String? {
        return configRepo.getString(key, defaultValue)
    }

    override fun getBooleanValue(key: String?, defaultValue: Boolean): Boolean {
        return configRepo.getBoolean(key, defaultValue)
    }

    override fun getFloatValue(key: String?, defaultValue: Float): Float {
        return configRepo.getFloat(key, defaultValue)
    }

    override fun getDoubleValue(key: String?, defaultValue: Double): Double {
        return configRepo.getDouble(key, defaultValue)
    }

    /**
     * Null is the default, so a missing key yields null rather than an empty array.
     */
    override fun getStringArrayValue(key: String?): Array<String>? {
        return configRepo.getStringArray(key, null)
    }

    /**
     * 当前没有缓存策略
     */
    override fun <T> getValue(key: String, targetType: Class<T>?): T? {
        // Decodes the stored string on every call. Any parse or type error is reported to
        // ExceptionMonitor together with the key, and null is returned.
        return try {
            gson.fromJson<T>(configRepo.getString(key, null), targetType as Type?)
        } catch (throwable: Throwable) {
            ExceptionMonitor.ensureNotReachHere("throwable" + throwable + "  , key = " + key)
            null
        }
    }

    override fun storeIntValue(key: String?, value: Int) {
        configRepo.storeInt(key, value)
    }

    override fun storeLongValue(key: String?, value: Long) {
        configRepo.storeLong(key, value)
    }

    override fun storeStringValue(key: String?, value: String?) {
        configRepo.storeString(key, value)
    }

    override fun storeBooleanValue(key: String?, value: Boolean) {
        configRepo.storeBoolean(key, value)
    }

    override fun storeDoubleValue(key: String?, value: Double) {
        configRepo.storeDouble(key, value)
    }

    override fun storeFloatValue(key: String?, value: Float) {
        configRepo.storeFloat(key, value)
    }

    override fun storeStringArrayValue(key: String?, value: Array<String>?) {
        configRepo.storeStringArray(key, value)
    }

    override fun contains(key: String?): Boolean {
        return configRepo.contains(key)
    }

    fun needUseDefault(key: String?): Boolean {
        return configRepo.needUseDefault(key)
    }

    override fun erase(key: String?) {
        val provider = DataProvider.getInstance().getProvider()
        // With the flag on, erase runs only for keys present in storage. With no provider or the
        // flag off, erase is always called.
        if (provider != null && provider.isErasePerformanceOptEnable) {
            if (configRepo.contains(key)) {
                configRepo.erase(key)
            }
        } else {
            configRepo.erase(key)
        }
    }
}
