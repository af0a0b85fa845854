/*
 * Gives typed access to the launch config storage by forwarding each get and store to the
 * IDataStorage from provideLaunchConfigRepo(), created on first use. load() only loads, without
 * logging. getValue decodes the stored string with Gson and reports failures. erase checks
 * presence first when the DataProvider flag is on. INSTANCE is the shared instance.
 */
package com.bytedance.ies.abmock.datacenter.storage

import com.bytedance.article.common.monitor.stack.ExceptionMonitor
import com.bytedance.ies.abmock.datacenter.DataProvider
import com.bytedance.ies.abmock.datacenter.DataStorageManager
import com.google.gson.Gson
import java.lang.reflect.Type

class LaunchConfigCenterRepo : IConfigRepo {
    companion object {
        @JvmField
        val INSTANCE = LaunchConfigCenterRepo()
    }

    /**
     * Lazy, so the provider from DataStorageManager must be set before the first read, write or
     * load here.
     */
    private val launchConfigRepo: IDataStorage by lazy {
        DataStorageManager.getInstance().getProvider().provideLaunchConfigRepo()
    }

    private val gson: Gson by lazy { Gson() }

    override fun load() {
        launchConfigRepo.load()
    }

    override fun getIntValue(key: String?, defaultValue: Int): Int {
        return launchConfigRepo.getInt(key, defaultValue)
    }

    override fun getLongValue(key: String?, defaultValue: Long): Long {
        return launchConfigRepo.getLong(key, defaultValue)
    }

    override fun getStringValue(key: String?, defaultValue: String?): String? {
        return launchConfigRepo.getString(key, defaultValue)
    }

    override fun getBooleanValue(key: String?, defaultValue: Boolean): Boolean {
        return launchConfigRepo.getBoolean(key, defaultValue)
    }

    override fun getFloatValue(key: String?, defaultValue: Float): Float {
        return launchConfigRepo.getFloat(key, defaultValue)
    }

    override fun getDoubleValue(key: String?, defaultValue: Double): Double {
        return launchConfigRepo.getDouble(key, defaultValue)
    }

    /**
     * A missing key returns null, not an empty array, because null is passed as the default.
     */
    override fun getStringArrayValue(key: String?): Array<String>? {
        return launchConfigRepo.getStringArray(key, null)
    }

    /**
     * 当前没有缓存策略
     */
    override fun <T> getValue(key: String, targetType: Class<T>?): T? {
        // There is no caching, so each call parses the JSON again. On any throwable the key is
        // reported to ExceptionMonitor and the result is null.
        return try {
            gson.fromJson<T>(launchConfigRepo.getString(key, null), targetType as Type?)
        } catch (throwable: Throwable) {
            ExceptionMonitor.ensureNotReachHere("throwable" + throwable + "  , key = " + key)
            null
        }
    }

    override fun storeIntValue(key: String?, value: Int) {
        launchConfigRepo.storeInt(key, value)
    }

    override fun storeLongValue(key: String?, value: Long) {
        launchConfigRepo.storeLong(key, value)
    }

    override fun storeStringValue(key: String?, value: String?) {
        launchConfigRepo.storeString(key, value)
    }

    override fun storeBooleanValue(key: String?, value: Boolean) {
        launchConfigRepo.storeBoolean(key, value)
    }

    override fun storeDoubleValue(key: String?, value: Double) {
        launchConfigRepo.storeDouble(key, value)
    }

    override fun storeFloatValue(key: String?, value: Float) {
        launchConfigRepo.storeFloat(key, value)
    }

    override fun storeStringArrayValue(key: String?, value: Array<String>?) {
        launchConfigRepo.storeStringArray(key, value)
    }

    override fun contains(key: String?): Boolean {
        return launchConfigRepo.contains(key)
    }

    override fun erase(key: String?) {
        val provider = DataProvider.getInstance().getProvider()
        // The presence check happens only when a provider exists and enables the flag. Otherwise
        // erase is called even for absent keys.
        if (provider != null && provider.isErasePerformanceOptEnable) {
            if (launchConfigRepo.contains(key)) {
                launchConfigRepo.erase(key)
            }
        } else {
            launchConfigRepo.erase(key)
        }
    }
}
