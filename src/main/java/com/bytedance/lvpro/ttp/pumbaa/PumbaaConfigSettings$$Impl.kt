/*
 * Supplies the config stored under the key "android_pumbaa_config". `updateSettings` chooses which
 * settings data to apply. When no data is passed, it loads local data in three cases: the recorded
 * version differs from VERSION, the meta info asks for an update, or the single-SharedPreferences
 * migration has not yet run. It then writes the key's JSON string to storage and records the
 * data's token. `getConfig` returns a mock if one is present. Otherwise it reads the parsed object
 * from mCachedSettings, or parses the stored string with Gson, caches it, and falls back to a
 * default instance. The two methods share mCachedSettings: each write removes the parsed entry, so
 * the next read parses again.
 */
package com.bytedance.lvpro.ttp.pumbaa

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

class `PumbaaConfigSettings$$Impl`(storage: Storage) : PumbaaConfigSettings {

    /**
     * Set once in init; every use in both methods is guarded by a null check.
     */
    private var mStorage: Storage? = null
    private val mStickySettings: ConcurrentHashMap<String, Any>
    private val mTransientSettings: ConcurrentHashMap<String, Any>
    /**
     * Holds parsed config objects by settings key. `getConfig` fills it and `updateSettings`
     * removes an entry whenever it stores a new string for that key.
     */
    private val mCachedSettings: ConcurrentHashMap<String, Any>
    /**
     * Checked before anything else in getConfig, so a mocked value bypasses storage, the cache and
     * exposure tracking.
     */
    private val mockManager: MockManager? = MockManager.INSTANCE
    /**
     * Factory passed to InstanceCache to build the default config on fallback paths; it returns
     * null for any class other than the config type.
     */
    private val mInstanceCreator: InstanceCreator = object : InstanceCreator {
        override fun <T> create(tClass: Class<T>): T? {
            return if (tClass == CapCutPumbaaConfig::class.java) {
                CapCutPumbaaConfig() as T
            } else null
        }
    }
    private var mExposedManager: ExposedManager
    private var iEnsure: IEnsure? = null

    override fun updateSettings(
        data: SettingsData?
    ) {
        // Local copy of the parameter, so the branches below can replace a null argument with
        // locally loaded data.
        var data = data
        val metaInfo = MetaInfo.getInstance(GlobalConfig.getContext())
        if (data == null) {
            // The version stored under this settings key differs from VERSION, so local data is
            // reloaded whatever else the meta info says.
            if (VERSION != metaInfo.getSettingsVersion("common_settings_com.bytedance.lvpro.ttp.pumbaa.PumbaaConfigSettings")) {
                // Settings version changed: reload the local settings data and record the new version
                data =
                    LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                try {
                    // In single-SharedPreferences mode the version is recorded only when local
                    // data was found, so a failed load is retried on the next call; otherwise it
                    // is recorded unconditionally.
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        if (data != null) {
                            metaInfo.setSettingsVersion(
                                "common_settings_com.bytedance.lvpro.ttp.pumbaa.PumbaaConfigSettings",
                                VERSION
                            )
                        }
                    } else {
                        metaInfo.setSettingsVersion(
                            "common_settings_com.bytedance.lvpro.ttp.pumbaa.PumbaaConfigSettings",
                            VERSION
                        )
                    }
                } catch (ignore: Throwable) {
                    // If the mode check throws, the conditional rule is used and the error is
                    // reported.
                    if (data != null) {
                        metaInfo.setSettingsVersion(
                            "common_settings_com.bytedance.lvpro.ttp.pumbaa.PumbaaConfigSettings",
                            VERSION
                        )
                    }
                    iEnsure?.ensureNotReachHere(
                        ignore,
                        "isUseOneSpForAppSettingsStatic error"
                    )
                }
            } else {
                // Version matches, but the meta info can still flag this key as needing an update.
                if (metaInfo.needUpdate(
                        "common_settings_com.bytedance.lvpro.ttp.pumbaa.PumbaaConfigSettings",
                        ""
                    )
                ) {
                    data =
                        LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                } else {
                    // Migrate the local settings once when a single SharedPreferences is used
                    try {
                        // `data` is still null on this path, so this runs only when the mode check
                        // returns true.
                        if (data == null && ExposedManager.isUseOneSpForAppSettingsStatic()) {
                            // The done flag is set right after the load even when the load returns
                            // null, so this migration read happens at most once.
                            if (!metaInfo.isOneSpMigrateDone("common_settings_com.bytedance.lvpro.ttp.pumbaa.PumbaaConfigSettings")) {
                                data = LocalCache.getInstance(GlobalConfig.getContext())
                                    .getLocalSettingsData("")
                                metaInfo.setOneSpMigrateDone("common_settings_com.bytedance.lvpro.ttp.pumbaa.PumbaaConfigSettings")
                            }
                        }
                    } catch (ignore: Throwable) {
                        iEnsure?.ensureNotReachHere(
                            ignore,
                            "isUseOneSpForAppSettingsStatic error"
                        )
                    }
                }
            }
        }
        // With no data or no storage, nothing is written and the update token is left unchanged.
        if (data != null && mStorage != null) {
            val settings = data.appSettings
            if (settings != null) {
                // Only a key present in the payload is overwritten; an absent key keeps the old
                // stored string and cached object.
                if (settings.has("android_pumbaa_config")) {
                    mStorage!!.putString(
                        "android_pumbaa_config",
                        settings.optString("android_pumbaa_config")
                    )
                    // Dropping the parsed object makes the next getConfig parse the new string.
                    mCachedSettings.remove("android_pumbaa_config")
                }
            }
            // Called whenever data and storage exist, even if no key was written.
            mStorage!!.apply()
            metaInfo.setStorageKeyUpdateToken(
                "common_settings_com.bytedance.lvpro.ttp.pumbaa.PumbaaConfigSettings",
                data.token
            )
        }
    }

    override fun getConfig(): CapCutPumbaaConfig {
        // A mock is returned only if it casts to a non-null config; a failed read is printed and
        // the normal lookup continues.
        if (mockManager != null && mockManager.containsKey("android_pumbaa_config")) {
            var mock: CapCutPumbaaConfig? = null
            try {
                val mockValue =
                    mockManager.get("android_pumbaa_config", object : TypeToken<CapCutPumbaaConfig?>() {}.type)
                mock = mockValue as CapCutPumbaaConfig?
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (mock != null) {
                return mock
            }
        }
        // Every non-mock read marks the key as exposed; reading while reporting is required sends
        // the time and thread name.
        mExposedManager.markExposed("android_pumbaa_config")
        if (ExposedManager.needsReporting("android_pumbaa_config")) {
            iEnsure?.ensureNotReachHere(
                "get settings key = android_pumbaa_config time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().name
            )
        }
        var value: CapCutPumbaaConfig?
        if (mCachedSettings.containsKey("android_pumbaa_config")) {
            // Null only if the entry is removed between containsKey and get, for example by a
            // concurrent updateSettings; a default is returned then but not cached.
            value = mCachedSettings["android_pumbaa_config"] as CapCutPumbaaConfig?
            if (value == null) {
                value = InstanceCache.obtain<CapCutPumbaaConfig>(
                    CapCutPumbaaConfig::class.java,
                    mInstanceCreator
                ).create()
                iEnsure?.ensureNotReachHere("value == null android_pumbaa_config")
            }
        } else {
            if (mStorage != null && mStorage!!.contains("android_pumbaa_config")) {
                val valueString =
                    mStorage!!.getString("android_pumbaa_config")
                // A parse failure yields a default instance and reports the raw stored string.
                value = try {
                    GSON.fromJson<CapCutPumbaaConfig>(valueString, object : TypeToken<CapCutPumbaaConfig?>() {}.type)
                } catch (e: Exception) {
                    val ret: CapCutPumbaaConfig? = InstanceCache.obtain<CapCutPumbaaConfig>(
                        CapCutPumbaaConfig::class.java,
                        mInstanceCreator
                    ).create()
                    iEnsure?.ensureNotReachHere(
                        e,
                        "gson from json error$valueString"
                    )
                    e.printStackTrace()
                    ret
                }
            } else {
                value = InstanceCache.obtain<CapCutPumbaaConfig>(
                    CapCutPumbaaConfig::class.java,
                    mInstanceCreator
                ).create()
            }
            // Any non-null result is cached, including a default built from missing or unparsable
            // storage, until updateSettings removes the entry.
            if (value != null) {
                mCachedSettings["android_pumbaa_config"] = value
            } else {
                value = InstanceCache.obtain<CapCutPumbaaConfig>(
                    CapCutPumbaaConfig::class.java,
                    mInstanceCreator
                ).create()
                iEnsure?.ensureNotReachHere("value == null key = android_pumbaa_config")
            }
        }
        // Throws if the factory's default was also null.
        return value!!
    }

    companion object {
        /**
         * Compared with the version recorded under this settings key to detect a change.
         */
        private const val VERSION = 947061079
        private val GSON = Gson()
    }

    /**
     * Storage and singletons are bound here, before either method can run.
     */
    init {
        mStickySettings = ConcurrentHashMap()
        mTransientSettings = ConcurrentHashMap()
        mCachedSettings = ConcurrentHashMap()
        mStorage = storage
        mExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())
        iEnsure = IEnsureWrapper.getInstance()
    }
}
