/*
 * Stores AB config key-values in an IDataStorage obtained lazily from DataStorageManager's
 * provider, and mirrors launch keys into the launch repo. Reads go to that storage alone. Each
 * store method first writes the given value there, then, if interceptor.needIntercept accepts the
 * key, asks DataProvider for a mock value and writes that into the launch repo through the
 * interceptor, so this storage keeps the real value while the launch copy follows the mock.
 * storeLaunchValue copies only a mock value into the launch repo, and erase clears a key from
 * both.
 */
package com.bytedance.ies.abmock.datacenter.storage

import android.util.Log
import com.bytedance.article.common.monitor.stack.ExceptionMonitor
import com.bytedance.ies.abmock.SaveConfigType
import com.bytedance.ies.abmock.datacenter.DataProvider
import com.bytedance.ies.abmock.datacenter.DataStorageManager
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * implement IConfigRepo
 */
class LibraConfigCenterRepo : IConfigRepo {
    private val TAG = "LibraConfigCenterRepo"

    /**
     * provide datastorage for config kv
     */
    private val libraConfigRepo: IDataStorage by lazy {
        DataStorageManager.getInstance().provider.provideLibraConfigRepo()
    }

    val gson: Gson by lazy { Gson() }

    /**
     * Public and mutable, so another IRepoInterceptor can replace it; it decides which keys are
     * mirrored and where their copies go.
     */
    var interceptor: IRepoInterceptor =
        LaunchConfigDataManager.LaunchRepoInterceptor()

    override fun load() {
        libraConfigRepo.load()
        Log.d(TAG, "dump all config center kv ${libraConfigRepo.all}")
    }

    override fun getIntValue(key: String?, default: Int): Int {
        return libraConfigRepo.getInt(key, default)
    }

    override fun getLongValue(key: String?, default: Long): Long {
        return libraConfigRepo.getLong(key, default)
    }

    override fun getStringValue(key: String?, default: String?): String? {
        return libraConfigRepo.getString(key, default)
    }

    override fun getBooleanValue(key: String?, default: Boolean): Boolean {
        return libraConfigRepo.getBoolean(key, default)
    }

    override fun getFloatValue(key: String?, default: Float): Float {
        return libraConfigRepo.getFloat(key, default)
    }

    override fun getDoubleValue(key: String?, default: Double): Double {
        return libraConfigRepo.getDouble(key, default)
    }

    override fun getStringArrayValue(key: String?): Array<String>? {
        return libraConfigRepo.getStringArray(key, null)
    }

    /**
     * Objects are kept as JSON strings and parsed into cls with Gson. A missing key passes null to
     * Gson, which yields null; malformed JSON or a type mismatch is reported to ExceptionMonitor
     * and also yields null.
     */
    override fun <T> getValue(key: String, cls: Class<T>?): T? {
        var result: T? = null
        try {
            result = gson.fromJson(libraConfigRepo.getString(key, null), cls as Type?)
        } catch (t: Throwable) {
            ExceptionMonitor.ensureNotReachHere("throwable$t  , key = $key")
        }
        return result
    }

    /**
     * Pushes only the mock value of a launch key into the launch repo and leaves this storage
     * untouched. With no mock value it returns without writing; OBJECT values are stored as their
     * Gson JSON text, and an unlisted type writes nothing.
     */
    fun storeLaunchValue(key: String, type: SaveConfigType.ConfigType) {
        if (interceptor.needIntercept(key)) {
            val value = getMockValue(key, type) ?: return
            when (type) {
                SaveConfigType.ConfigType.BOOLEAN ->
                    interceptor.storeBooleanValue(key, value as Boolean)
                SaveConfigType.ConfigType.INT ->
                    interceptor.storeIntValue(key, value as Int)
                SaveConfigType.ConfigType.LONG ->
                    interceptor.storeLongValue(key, value as Long)
                SaveConfigType.ConfigType.DOUBLE ->
                    interceptor.storeDoubleValue(key, value as Double)
                SaveConfigType.ConfigType.FLOAT ->
                    interceptor.storeFloatValue(key, value as Float)
                SaveConfigType.ConfigType.STRING ->
                    interceptor.storeStringValue(key, value as String)
                SaveConfigType.ConfigType.STRING_ARRAY ->
                    interceptor.storeStringArrayValue(key, value as Array<String>)
                SaveConfigType.ConfigType.OBJECT ->
                    interceptor.storeStringValue(key, gson.toJson(value))
                else -> {
                }
            }
        }
    }

    /**
     * STRING_ARRAY passes Array<String>::class.java so the mock is looked up as a string array;
     * other types pass no class. Both pass null as the last argument, unlike the store methods,
     * which pass the real value.
     */
    private fun getMockValue(key: String, type: SaveConfigType.ConfigType): Any? {
        return if (type == SaveConfigType.ConfigType.STRING_ARRAY) {
            DataProvider.getInstance().getValueFromMock(
                key,
                Array<String>::class.java, null
            )
        } else {
            DataProvider.getInstance().getValueFromMock(
                key,
                null, null
            )
        }
    }

    /**
     * The real value is written before the mirror step, so this storage holds it even when a mock
     * replaces it in the launch repo. The cast needs the mock lookup to return an Int for this
     * key.
     */
    override fun storeIntValue(key: String?, value: Int) {
        libraConfigRepo.storeInt(key, value)

        if (interceptor.needIntercept(key)) {
            val mockValue = DataProvider.getInstance().getValueFromMock(
                key,
                null, value
            )
            interceptor.storeIntValue(key, mockValue as Int)
        }
    }

    override fun storeLongValue(key: String?, value: Long) {
        libraConfigRepo.storeLong(key, value)

        if (interceptor.needIntercept(key)) {
            val mockValue = DataProvider.getInstance().getValueFromMock(
                key,
                null, value
            )
            interceptor.storeLongValue(key, mockValue as Long)
        }
    }

    override fun storeStringValue(key: String?, value: String?) {
        libraConfigRepo.storeString(key, value)
        if (interceptor.needIntercept(key)) {

            var mockValue = DataProvider.getInstance().getValueFromMock(
                key,
                null, value
            )
            // Example: value "a" with no mock stores "a"; a String mock "b" stores "b"; a
            // non-string mock such as a list of 1 and 2 stores its JSON text [1,2].
            var v = value
            mockValue?.let {
                v = if (it is String) it else gson.toJson(it)
            }
            interceptor.storeStringValue(key, v)
        }
    }

    override fun storeBooleanValue(key: String?, value: Boolean) {
        libraConfigRepo.storeBoolean(key, value)

        if (interceptor.needIntercept(key)) {
            val mockValue = DataProvider.getInstance().getValueFromMock(
                key,
                null, value
            )
            interceptor.storeBooleanValue(key, mockValue as Boolean)
        }
    }

    override fun storeDoubleValue(key: String?, value: Double) {
        libraConfigRepo.storeDouble(key, value)

        if (interceptor.needIntercept(key)) {
            val mockValue = DataProvider.getInstance().getValueFromMock(
                key,
                null, value
            )
            interceptor.storeDoubleValue(key, mockValue as Double)
        }
    }

    override fun storeFloatValue(key: String?, value: Float) {
        libraConfigRepo.storeFloat(key, value)

        if (interceptor.needIntercept(key)) {
            val mockValue = DataProvider.getInstance().getValueFromMock(
                key,
                null, value
            )
            interceptor.storeFloatValue(key, mockValue as Float)
        }
    }

    override fun storeStringArrayValue(key: String?, value: Array<String>?) {
        libraConfigRepo.storeStringArray(key, value)

        if (interceptor.needIntercept(key)) {
            val mockValue = DataProvider.getInstance().getValueFromMock(
                key,
                Array<String>::class.java,
                value
            )
            // The nullable cast lets a null array reach the launch repo.
            interceptor.storeStringArrayValue(key, mockValue as Array<String>?)
        }
    }

    override fun contains(key: String?): Boolean {
        return libraConfigRepo.contains(key)
    }

    val all: Map<String, *>
        get() = libraConfigRepo.all

    override fun erase(key: String?) {
        val provider = DataProvider.getInstance().provider

        // The launch copy is erased whenever the key is a launch key, even when the optimised path
        // below finds nothing to erase in this storage.
        if (interceptor.needIntercept(key)) {
            interceptor.erase(key)
        }

        /**
         *  if provider is not null and enable ErasePerformance optimization:
         *  only erase key which exist
         */
        if (provider != null && provider.isErasePerformanceOptEnable) {
            if (libraConfigRepo.contains(key)) {
                libraConfigRepo.erase(key)
            }
        } else {
            libraConfigRepo.erase(key)
        }
    }

    companion object {
        @JvmField
        val INSTANCE = LibraConfigCenterRepo()
    }
}
