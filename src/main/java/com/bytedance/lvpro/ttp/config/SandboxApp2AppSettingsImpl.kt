/*
 * Implements SandboxApp2AppSettings for the key cc_sandbox_app2app. getConfig tries four sources
 * in order: a mock value, an in-memory cache, JSON in the injected Storage, then a default from
 * InstanceCache. updateSettings picks which SettingsData to apply, possibly loading local data
 * based on a stored version and a migration flag. It then writes the key's raw JSON into Storage
 * and drops the cached object, so the next getConfig parses the new JSON. Unexpected states are
 * reported through IEnsure rather than thrown.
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
import java.util.concurrent.ConcurrentHashMap

class `SandboxApp2AppSettings$$Impl`(storage: Storage?) : SandboxApp2AppSettings {

    private val mStickySettings = ConcurrentHashMap<String, Any>()
    private val mTransientSettings = ConcurrentHashMap<String, Any>()
    /**
     * Holds the parsed config per key, so JSON is parsed at most once until updateSettings removes
     * the entry.
     */
    private val mCachedSettings = ConcurrentHashMap<String, Any>() // used to cache settings
    /**
     * When null, getConfig always returns a default and updateSettings writes nothing.
     */
    private var mStorage: Storage? = storage
    private var mockManager: MockManager? = MockManager.INSTANCE
    /**
     * Gives InstanceCache a new SandboxApp2AppConfig for that class only; any other class gets
     * null.
     */
    private val mInstanceCreator = object : InstanceCreator {
        override fun <T> create(clazz: Class<T>): T? {
            return if (SandboxApp2AppConfig::class.java == clazz) {
                SandboxApp2AppConfig() as T
            } else null
        }
    }
    private var mExposedManager: ExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())
    private var iEnsure: IEnsure? = IEnsureWrapper.getInstance()

    override fun getConfig(): SandboxApp2AppConfig {
        // A mock value wins and skips exposure marking and caching. A failed lookup or cast is
        // printed and falls through to the normal path.
        if (mockManager?.containsKey("cc_sandbox_app2app") == true) {
            try {
                return mockManager?.get("cc_sandbox_app2app", object : TypeToken<SandboxApp2AppConfig>() {}.type) as (SandboxApp2AppConfig)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Records that this key was read; needsReporting then decides whether the read is also
        // reported with the usage time and thread name.
        mExposedManager.markExposed("cc_sandbox_app2app")
        if (ExposedManager.needsReporting("cc_sandbox_app2app")) {
            iEnsure?.ensureNotReachHere("get settings key = cc_sandbox_app2app time = ${ExposedManager.getSettingsUsingTime()} thread name = ${Thread.currentThread().name}")
        }
        var value: SandboxApp2AppConfig?
        if (mCachedSettings.containsKey("cc_sandbox_app2app")) {
            value = mCachedSettings["cc_sandbox_app2app"] as SandboxApp2AppConfig?
            if (value ==  null) {
                value = InstanceCache.obtain(SandboxApp2AppConfig::class.java, mInstanceCreator).create()
                iEnsure?.ensureNotReachHere("value == null cc_sandbox_app2app")
            }
        } else {
            val storage = mStorage
            if (storage?.contains("cc_sandbox_app2app") == true) {
                val json = storage.getString("cc_sandbox_app2app")
                try {
                    value = GSON.fromJson(json, object : TypeToken<SandboxApp2AppConfig>() {}.type)
                } catch (e: Exception) {
                    // Malformed JSON yields a default plus a report. That default is cached below,
                    // so the bad string is not parsed again until updateSettings replaces it.
                    value = InstanceCache.obtain(SandboxApp2AppConfig::class.java, mInstanceCreator).create()
                    iEnsure?.ensureNotReachHere(e, "gson from json error$json")
                    e.printStackTrace()
                }
            } else {
                value = InstanceCache.obtain(SandboxApp2AppConfig::class.java, mInstanceCreator).create()
            }
            if (value != null) {
                mCachedSettings["cc_sandbox_app2app"] = value
            } else {
                // A null parse result, which Gson gives for null or empty JSON, is replaced by a
                // default that is not cached, so the next call reads Storage again.
                value = InstanceCache.obtain(SandboxApp2AppConfig::class.java, mInstanceCreator).create()
                iEnsure?.ensureNotReachHere("value == null key = cc_sandbox_app2app")
            }
        }
        return value!!
    }

    override fun updateSettings(inputData: SettingsData?) {
        val metaInfo = MetaInfo.getInstance(GlobalConfig.getContext())
        var data: SettingsData? = inputData
        if (data == null) {
            // When the stored version equals VERSION, local data is loaded only if needUpdate says
            // so or the one-SP migration is still pending. Otherwise it is loaded unconditionally
            // and VERSION is recorded.
            if (VERSION == metaInfo.getSettingsVersion("common_settings_com.bytedance.lvpro.ttp.config.SandboxApp2AppSettings")) {
                if (metaInfo.needUpdate("common_settings_com.bytedance.lvpro.ttp.config.SandboxApp2AppSettings", "")) {
                    data = LocalCache.getInstance(GlobalConfig.getContext())
                        .getLocalSettingsData("")
                } else {
                    try {
                        // The migration is marked done right after the load, so it runs once for
                        // this storage key.
                        if (data == null && ExposedManager.isUseOneSpForAppSettingsStatic()
                            && !metaInfo.isOneSpMigrateDone("common_settings_com.bytedance.lvpro.ttp.config.SandboxApp2AppSettings")) {
                            data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                            metaInfo.setOneSpMigrateDone("common_settings_com.bytedance.lvpro.ttp.config.SandboxApp2AppSettings")
                        }
                    } catch (t: Throwable) {
                        iEnsure?.ensureNotReachHere(t, "isUseOneSpForAppSettingsStatic error")
                    }
                }
            } else {
                data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                try {
                    // With one-SP on, the version is recorded only when data was found, so an
                    // empty load is retried next time.
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        if (data != null) {
                            metaInfo.setSettingsVersion("common_settings_com.bytedance.lvpro.ttp.config.SandboxApp2AppSettings", VERSION)
                        }
                    } else {
                        metaInfo.setSettingsVersion("common_settings_com.bytedance.lvpro.ttp.config.SandboxApp2AppSettings", VERSION)
                    }
                } catch (t: Throwable) {
                    // If the flag check throws, the version is still recorded when data was
                    // loaded.
                    if (data != null) {
                        metaInfo.setSettingsVersion("common_settings_com.bytedance.lvpro.ttp.config.SandboxApp2AppSettings", VERSION)
                    }
                    iEnsure?.ensureNotReachHere(t, "isUseOneSpForAppSettingsStatic error")
                }
            }
        }
        val storage = mStorage
        if (data != null && storage != null) {
            val appSettings = data.appSettings
            // Only a present key overwrites Storage. Apply and the token update still run whenever
            // data exists.
            if (appSettings != null && appSettings.has("cc_sandbox_app2app")) {
                storage.putString("cc_sandbox_app2app", appSettings.optString("cc_sandbox_app2app"))
                mCachedSettings.remove("cc_sandbox_app2app")
            }
            storage.apply()
            metaInfo.setStorageKeyUpdateToken("common_settings_com.bytedance.lvpro.ttp.config.SandboxApp2AppSettings", data.token)
        }
    }

    companion object {

        private const val VERSION = 606996217
        /**
         * Shared Gson used by getConfig to parse stored JSON.
         */
        private val GSON = Gson()
    }
}
