/*
 * Implements SandboxSystemApiSettings by reading the cc_sandbox_system_api entry from Storage and
 * parsing it with Gson into SandboxSystemApiConfig. getConfig looks first at MockManager, then at
 * an in-memory cache, then at Storage, and returns a default instance when nothing usable is
 * stored. updateSettings writes new JSON for that key into Storage and drops the cached object, so
 * the next getConfig parses it again. Version, migration and token bookkeeping in MetaInfo is kept
 * under common_settings_ plus the interface class name.
 */
package com.bytedance.lvpro.ttp.config

import com.bytedance.news.common.settings.MockManager
import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.news.common.settings.api.Storage
import com.bytedance.news.common.settings.api.exposed.ExposedManager
import com.bytedance.news.common.settings.internal.GlobalConfig
import com.bytedance.news.common.settings.internal.IEnsureWrapper
import com.bytedance.news.common.settings.internal.InstanceCache
import com.bytedance.news.common.settings.internal.InstanceCreator
import com.bytedance.news.common.settings.internal.LocalCache
import com.bytedance.news.common.settings.internal.MetaInfo
import com.bytedance.services.apm.api.IEnsure
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class `SandboxSystemApiSettings$$Impl`(storage: Storage?) : SandboxSystemApiSettings {
    private val mStickySettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    private val mTransientSettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    /**
     * Holds the parsed config per key. A value stays here, including a default built after a parse
     * failure, until updateSettings removes it.
     */
    private val mCachedSettings: ConcurrentHashMap<String, Any> = ConcurrentHashMap()
    companion object {
        private val GSON: Gson = Gson()
        private const val VERSION: Int = -1921978687
    }
    private var mStorage: Storage? = storage
    private var mockManager = MockManager.INSTANCE

    /**
     * Supplies the fallback for InstanceCache: a fresh SandboxSystemApiConfig for that class, and
     * null for any other class.
     */
    private val mInstanceCreator = object : InstanceCreator {
        override fun <T : Any?> create(c: Class<T>?): T? {
            when(c) {
                SandboxSystemApiConfig::class.java -> return SandboxSystemApiConfig() as T
                else -> return null
            }
        }
    }
    private val mExposedManager: ExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())
    private var iEnsure: IEnsure? = IEnsureWrapper.getInstance()

    
    override  fun getConfig(): SandboxSystemApiConfig {
        val key = "cc_sandbox_system_api"
        // 测试用途，查看是否存在mock值
        if (mockManager != null && mockManager!!.containsKey(key)) {
            try {
                val config = mockManager!!.get(key, object : TypeToken<SandboxSystemApiConfig?>() {
                }.type) as SandboxSystemApiConfig
                return config
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        // Each non-mocked read marks the key as exposed and may report the access along with the
        // current thread name.
        mExposedManager.markExposed(key)
        if (ExposedManager.needsReporting(key)) {
            iEnsure?.ensureNotReachHere("get settings key = $key time = ${ExposedManager.getSettingsUsingTime()} thread name = ${Thread.currentThread().name}")
        }

        var value: SandboxSystemApiConfig? = null
        if (mCachedSettings.containsKey(key)) {
            value = mCachedSettings[key] as SandboxSystemApiConfig?
            if (value == null) { // 可能存在bug/数据错误
                value = InstanceCache.obtain(SandboxSystemApiConfig::class.java, mInstanceCreator).create()
                iEnsure?.ensureNotReachHere("value == null $key")
            }
        } else {
            val storage = mStorage
            if (storage != null && storage.contains(key)) {
                val storedString: String? = storage.getString(key)
                try {
                    // Gson returns null for a null string, which leads to the null branch below
                    // instead of an exception.
                    value = GSON.fromJson(storedString, object : TypeToken<SandboxSystemApiConfig?>() {
                    }.type) as SandboxSystemApiConfig?
                } catch (e: Exception) {
                    // Malformed JSON yields a default object, and that default is cached below, so
                    // it keeps being served until updateSettings brings new data.
                    value = InstanceCache.obtain(SandboxSystemApiConfig::class.java, mInstanceCreator).create()
                    iEnsure?.ensureNotReachHere(e, "gson from json error$storedString")
                    e.printStackTrace()
                }
            } else { // 默认值
                value = InstanceCache.obtain(SandboxSystemApiConfig::class.java, mInstanceCreator).create()
            }

            if (value != null) {
                mCachedSettings[key] = value!!
            } else{
                // A null result is replaced by a default but is not cached, so the next call reads
                // Storage again.
                value = InstanceCache.obtain(SandboxSystemApiConfig::class.java, mInstanceCreator).create()
                iEnsure?.ensureNotReachHere("value == null key = $key")
            }
        }
        return value!!
    }

    override  fun updateSettings(data: SettingsData?) {
        var settingsDataCurrent: SettingsData? = data
        val instance = MetaInfo.getInstance(GlobalConfig.getContext())
        if (data == null) {
            // A stored version that differs from VERSION causes the local settings data to be
            // reloaded and the version recorded. In one-SP mode, the version is recorded only if
            // local data was actually found.
            if (VERSION != instance.getSettingsVersion("common_settings_" + SandboxSystemApiSettings::class.java.name)) {
                settingsDataCurrent = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                try {
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        //读到本地缓存数据时才更新版本号
                        if (settingsDataCurrent != null) {
                            instance.setSettingsVersion(
                                "common_settings_" + SandboxSystemApiSettings::class.java.name,
                                VERSION
                            )
                        }
                    } else {
                        instance.setSettingsVersion(
                            "common_settings_" + SandboxSystemApiSettings::class.java.name,
                            VERSION
                        )
                    }
                } catch (t: Throwable) {
                    // If checking the mode throws, the version is still recorded when local data
                    // was read.
                    if (settingsDataCurrent != null) {
                        instance.setSettingsVersion(
                            "common_settings_" + SandboxSystemApiSettings::class.java.name,
                            VERSION
                        )
                    }
                    iEnsure?.ensureNotReachHere(t, "isUseOneSpForAppSettingsStatic error")
                }
            } else {
                // With a matching version, local data is reloaded only when MetaInfo reports that
                // an update is needed.
                if (instance.needUpdate("common_settings_" + SandboxSystemApiSettings::class.java.name, "")) {
                    settingsDataCurrent = LocalCache.getInstance(GlobalConfig.getContext())
                        .getLocalSettingsData("")
                } else {
                    //尚未完成oneSp迁移时，从本地缓存读取数据并标记迁移完成
                    try {
                        if (settingsDataCurrent == null && ExposedManager.isUseOneSpForAppSettingsStatic()
                            && !instance.isOneSpMigrateDone("common_settings_" + SandboxSystemApiSettings::class.java.name)
                        ) {
                            settingsDataCurrent = LocalCache.getInstance(GlobalConfig.getContext())
                                .getLocalSettingsData("")
                            instance.setOneSpMigrateDone("common_settings_" + SandboxSystemApiSettings::class.java.name)
                        }
                    } catch (t: Throwable) {
                        iEnsure?.ensureNotReachHere(t, "isUseOneSpForAppSettingsStatic error")
                    }
                }
            }
        }

        val storage = mStorage
        if (settingsDataCurrent != null && storage != null) {
            val appSettings: JSONObject? = settingsDataCurrent.appSettings
            var key = "cc_sandbox_system_api"
            // optString stores the value's text form, so an object value is kept as its JSON
            // string for getConfig to parse. Removing the cache entry forces that parse on the
            // next read.
            if (appSettings != null && appSettings.has(key)) {
                storage.putString(key, appSettings.optString(key))
                mCachedSettings.remove(key)
            }
            // apply and the token update run even when the payload lacks this key.
            storage.apply()
            instance.setStorageKeyUpdateToken(
                "common_settings_" + SandboxSystemApiSettings::class.java.name,
                settingsDataCurrent.token
            )
        }
    }
}
