/*
 * Serves a shared, key-based configuration store for raw CDN config, forwarding every typed read,
 * write, contains, erase and load to the storage returned by the provider's
 * provideCDNRowConfigRepo. The storage and Gson are created lazily on first use, so
 * DataStorageManager must have its provider ready before any call reaches this object. getValue
 * turns the stored string into an object of the requested class and swallows parse failures after
 * reporting them.
 */
package com.bytedance.ies.abmock.datacenter.storage.cdn

import com.bytedance.article.common.monitor.stack.ExceptionMonitor
import com.bytedance.ies.abmock.datacenter.DataStorageManager
import com.bytedance.ies.abmock.datacenter.storage.IConfigRepo
import com.bytedance.ies.abmock.datacenter.storage.IDataStorage
import com.google.gson.Gson
import java.lang.reflect.Type

class CDNRawConfigRepo : IConfigRepo {

    companion object {
        @JvmField
        val INSTANCE: CDNRawConfigRepo = CDNRawConfigRepo()
    }

    /**
     * Looked up once through DataStorageManager; every method below shares this one storage
     * instance.
     */
    private val cdnRowConfigRepo: IDataStorage by lazy {
        DataStorageManager.getInstance().getProvider().provideCDNRowConfigRepo()
    }


    val gson: Gson by lazy {
        Gson()
    }


    /**
     * Calling load first forces the lazy storage to be created.
     */
    override fun load() {
        cdnRowConfigRepo.load()
    }

    override fun getIntValue(key: String?, defaultValue: Int): Int {
        return cdnRowConfigRepo.getInt(key, defaultValue)
    }

    override fun getLongValue(key: String?, defaultValue: Long): Long {

        return cdnRowConfigRepo.getLong(key, defaultValue)

    }

    override fun getStringValue(key: String?, defaultValue: String?): String {

        return cdnRowConfigRepo.getString(key, defaultValue)
    }

    override fun getBooleanValue(key: String?, defaultValue: Boolean): Boolean {

        return cdnRowConfigRepo.getBoolean(key, defaultValue)
    }

    override fun getFloatValue(key: String?, defaultValue: Float): Float {
        return cdnRowConfigRepo.getFloat(key, defaultValue)
    }

    override fun getDoubleValue(key: String?, defaultValue: Double): Double {

        return cdnRowConfigRepo.getDouble(key, defaultValue)
    }

    /**
     * Passes null as the default, so a missing key yields the storage's own result for that case.
     */
    override fun getStringArrayValue(key: String?): Array<String> {

        return cdnRowConfigRepo.getStringArray(key, null)
    }

    /**
     * Reads the string under key with a null default and hands it to Gson with targetType as the
     * target; a Throwable from either step is logged with the key via ExceptionMonitor and the
     * method returns null.
     */
    override fun <T> getValue(key: String?, targetType: Class<T>?): T? {
        var objT: T? = null
        try {
            objT = gson.fromJson<T?>(cdnRowConfigRepo.getString(key, null), targetType as Type?)
        } catch (exception: Throwable) {
            ExceptionMonitor.ensureNotReachHere("throwable$exception  , key = $key")
        }
        return objT
    }

    override fun storeIntValue(key: String?, value: Int) {
        cdnRowConfigRepo.storeInt(key, value)
    }

    override fun storeLongValue(key: String?, value: Long) {
        cdnRowConfigRepo.storeLong(key, value)
    }

    override fun storeStringValue(key: String?, value: String?) {
        cdnRowConfigRepo.storeString(key, value)
    }

    override fun storeBooleanValue(key: String?, value: Boolean) {
        cdnRowConfigRepo.storeBoolean(key, value)
    }

    override fun storeDoubleValue(key: String?, value: Double) {
        cdnRowConfigRepo.storeDouble(key, value)
    }

    override fun storeFloatValue(key: String?, value: Float) {
        cdnRowConfigRepo.storeFloat(key, value)
    }

    override fun storeStringArrayValue(key: String?, value: Array<String>?) {
        cdnRowConfigRepo.storeStringArray(key, value)
    }

    override fun contains(key: String?): Boolean {
        return cdnRowConfigRepo.contains(key)
    }

    override fun erase(key: String?) {
        cdnRowConfigRepo.erase(key)
    }


}
