/*
 * Implements TTPSdkConfigSettings around one entry, cc_dispatch_sdk_settings, held as a JSON
 * string in mStorage and cached after parsing as a TTPSdkConfig. getConfig returns a mocked value
 * when MockManager has one. Otherwise it marks the key exposed and answers from mCachedSettings,
 * or else parses storage, falling back to a default instance when the entry is missing or the
 * parse fails. updateSettings picks the SettingsData to apply, writes the key's raw JSON into
 * mStorage and drops the cached copy, so the next getConfig parses the new text.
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

class `TTPSdkConfigSettings$$Impl`(storage: Storage?) : TTPSdkConfigSettings {
    private val mStickySettings = ConcurrentHashMap<String, Any>()

    private val mTransientSettings = ConcurrentHashMap<String, Any>()

    /**
     * Parsed configs by settings key; getConfig fills it after a read from storage and
     * updateSettings removes the key whenever it writes new JSON for it.
     */
    private val mCachedSettings = ConcurrentHashMap<String, Any>()

    private var mStorage: Storage? = storage

    private var mockManager: MockManager? = MockManager.INSTANCE

    /**
     * Supplies default instances to InstanceCache.obtain; only TTPSdkConfig is recognized, and any
     * other class yields null.
     */
    private val mInstanceCreator = object : InstanceCreator {
        override fun <T : Any?> create(c: Class<T>): T? {
            return when (c) {
                TTPSdkConfig::class.java -> TTPSdkConfig() as T
                else -> null
            }
        }
    }

    private var mExposedManager: ExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())
    private var iEnsure: IEnsure? = IEnsureWrapper.getInstance()

    override fun getConfig(): TTPSdkConfig {
        // A mocked value takes precedence over cache and storage; if fetching or casting it
        // throws, the error is printed and the normal path runs.
        if (mockManager != null && mockManager!!.containsKey("cc_dispatch_sdk_settings")) {
            try {
                return mockManager!!.get("cc_dispatch_sdk_settings", object : TypeToken<TTPSdkConfig>() {}.type) as TTPSdkConfig
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val key = "cc_dispatch_sdk_settings"
        var value: TTPSdkConfig?
        mExposedManager.markExposed(key)
        // The diagnostic carries the settings-using time and the current thread name; it is only a
        // report, and the read goes on afterwards.
        if (ExposedManager.needsReporting(key)) {
            if (iEnsure != null) {
                iEnsure!!.ensureNotReachHere("get settings key = $key time = ${ExposedManager.getSettingsUsingTime()} " +
                        "thread name = ${Thread.currentThread().name}")
            }
        }
        // On a cache hit a null entry is replaced by a default instance and reported, but that
        // default is not written back into the cache.
        if (mCachedSettings.containsKey(key)) {
            value = mCachedSettings[key] as TTPSdkConfig?
            if (value == null) {
                value = InstanceCache.obtain(TTPSdkConfig::class.java, mInstanceCreator).create()
                if (iEnsure != null) {
                    iEnsure!!.ensureNotReachHere("value == null $key")
                }
            }
        } else {
            if (mStorage != null && mStorage!!.contains(key)) {
                val string: String? = mStorage!!.getString(key)
                try {
                    // A parse error is reported together with the raw string, and a default is
                    // used instead; a successful parse is cached below so later calls skip
                    // storage.
                    value = GSON.fromJson(string, object : TypeToken<TTPSdkConfig>() {}.type)
                } catch (e: Exception) {
                    value = InstanceCache.obtain(TTPSdkConfig::class.java, mInstanceCreator).create()
                    if (iEnsure != null) {
                        iEnsure!!.ensureNotReachHere(e, "gson from json error$string")
                    }
                    e.printStackTrace()
                }
            } else {
                // With no stored entry the default instance is cached too, so only a later
                // updateSettings that removes the key makes getConfig read storage again.
                value = InstanceCache.obtain(TTPSdkConfig::class.java, mInstanceCreator).create()
            }
            // Gson returns null for a null string, so a null result is not cached; a default is
            // returned instead and reported.
            if (value != null) {
                mCachedSettings.put(key, value)
            } else {
                value = InstanceCache.obtain(TTPSdkConfig::class.java, mInstanceCreator).create()
                if (iEnsure != null) {
                    iEnsure!!.ensureNotReachHere("value == null key = $key")
                }
            }
        }
        return value!!
    }

    /**
     * A non-null mgr is applied as given. With null, local data is reloaded in three cases: the
     * stored version for this interface differs from VERSION, MetaInfo says an update is needed,
     * or the one-SP migration is still pending.
     */
    override fun updateSettings(mgr: SettingsData?) {
        val info = MetaInfo.getInstance(GlobalConfig.getContext())
        var settingsData = mgr

        if (mgr == null) {
            // With one-SP mode on, the new version is recorded only when local data was found, so
            // a missing copy is retried on the next null call; otherwise it is recorded at once.
            if (VERSION != info.getSettingsVersion("common_settings_com.bytedance.lvpro.ttp.config.TTPSdkConfigSettings")) {
                settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                try {
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        if (settingsData != null) {
                            info.setSettingsVersion("common_settings_com.bytedance.lvpro.ttp.config.TTPSdkConfigSettings", VERSION)
                        }
                    } else {
                        info.setSettingsVersion("common_settings_com.bytedance.lvpro.ttp.config.TTPSdkConfigSettings", VERSION)
                    }
                } catch (e: Throwable) {
                    // If the mode check throws, the version is still recorded when data was
                    // loaded, and the error is reported.
                    if (settingsData != null) {
                        info.setSettingsVersion("common_settings_com.bytedance.lvpro.ttp.config.TTPSdkConfigSettings", VERSION)
                    }
                    iEnsure?.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
                }
            } else if (info.needUpdate("common_settings_com.bytedance.lvpro.ttp.config.TTPSdkConfigSettings",
                        "")) {
                settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
            } else {
                try {
                    // After the local data is reloaded, the migration is marked done for this
                    // interface.
                    if (mgr == null && ExposedManager.isUseOneSpForAppSettingsStatic()
                            && !info.isOneSpMigrateDone("common_settings_com.bytedance.lvpro.ttp.config.TTPSdkConfigSettings")) {
                        settingsData = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                        info.setOneSpMigrateDone("common_settings_com.bytedance.lvpro.ttp.config.TTPSdkConfigSettings")
                    }
                } catch (e: Throwable) {
                    iEnsure?.ensureNotReachHere(e, "isUseOneSpForAppSettingsStatic error")
                }
            }
        }
        // Nothing is written unless both data and storage exist; the key's JSON is stored via
        // optString, and the cached parse is dropped so getConfig parses the new text.
        if (settingsData != null && mStorage != null) {
            val json = settingsData.appSettings
            val key = "cc_dispatch_sdk_settings"
            if (json != null && json.has(key)) {
                mStorage!!.putString(key, json.optString(key))
                mCachedSettings.remove(key)
            }
            // apply and the update token run even when the payload lacks the key, so the token
            // reflects every applied SettingsData.
            mStorage!!.apply()
            info.setStorageKeyUpdateToken("common_settings_com.bytedance.lvpro.ttp.config.TTPSdkConfigSettings", settingsData.getToken())
        }
    }

    companion object {
        private val GSON = Gson()
        /**
         * Compared with the version MetaInfo stores for this interface; any other stored value
         * makes a null-argument updateSettings reload local data.
         */
        private const val VERSION = 1085068174
    }
}
