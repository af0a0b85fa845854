/*
 * Resolves the cc_sandbox_third_party_sdk setting for its interface, using a per-instance cache in
 * front of a Storage. getConfig tries the sources in this order: a mock value, then the in-memory
 * cache, then JSON parsed from storage, then a default built through mInstanceCreator. It caches
 * any non-null result it reaches. updateSettings copies the raw key string from pushed or locally
 * cached SettingsData into storage, then evicts the cache entry so the next getConfig parses it
 * again. The two methods share mCachedSettings and mStorage, so a stored change reaches callers
 * only after updateSettings has removed the cached object.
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

/**
 * mStorage may be null. Then getConfig returns defaults unless a mock exists, and updateSettings
 * writes nothing.
 */
class `SandboxThirdPartySdkSettings$$Impl`(private var mStorage: Storage?) : SandboxThirdPartySdkSettings {

    companion object {
        /**
         * Compared with the version that MetaInfo records for this interface. A mismatch makes a
         * null-argument updateSettings reload local settings data.
         */
        private const val VERSION = 670361138
        private val GSON = Gson()
    }

    private val mStickySettings = ConcurrentHashMap<String, Any>()
    private val mTransientSettings = ConcurrentHashMap<String, Any>()
    private val mCachedSettings = ConcurrentHashMap<String, Any>()
    private var mockManager: MockManager? = MockManager.INSTANCE
    /**
     * Builds SandboxThirdPartySdkConfig() for that exact class and returns null for any other
     * class. The cast to T is unchecked.
     */
    private val mInstanceCreator = object : InstanceCreator {
        override fun <T> create(c: Class<T>): T? {
            return if (c == SandboxThirdPartySdkConfig::class.java) {
                SandboxThirdPartySdkConfig() as T
            } else null
        }
    }
    private var mExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())
    private var iEnsure: IEnsure? = IEnsureWrapper.getInstance()

    override fun getConfig(): SandboxThirdPartySdkConfig {
        // A mock entry wins over everything, including exposure tracking. If reading the mock
        // throws, the error is printed and normal resolution continues.
        if (mockManager != null && mockManager!!.containsKey("cc_sandbox_third_party_sdk")) {
            try {
                return mockManager!!.get(
                    "cc_sandbox_third_party_sdk",
                    object : TypeToken<SandboxThirdPartySdkConfig>() {}.type
                ) as SandboxThirdPartySdkConfig
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Every non-mocked read is marked exposed. When reporting is due, the key, the settings
        // usage time and the calling thread name are sent to iEnsure.
        mExposedManager.markExposed("cc_sandbox_third_party_sdk")
        if (ExposedManager.needsReporting("cc_sandbox_third_party_sdk")) {
            iEnsure?.ensureNotReachHere("get settings key = cc_sandbox_third_party_sdk time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().name)
        }
        var value: SandboxThirdPartySdkConfig?
        if (mCachedSettings.containsKey("cc_sandbox_third_party_sdk")) {
            // ConcurrentHashMap never stores null values, so a null here means the entry was
            // removed between containsKey and get, for example by updateSettings. The default
            // built below is returned but not cached.
            value = mCachedSettings["cc_sandbox_third_party_sdk"] as SandboxThirdPartySdkConfig?
            if (value == null) {
                value = InstanceCache.obtain(
                    SandboxThirdPartySdkConfig::class.java, mInstanceCreator
                ).create()
                iEnsure?.ensureNotReachHere("value == null cc_sandbox_third_party_sdk")
            }
        } else {
            // Storage holds the raw JSON string that updateSettings wrote for this key.
            if (mStorage != null && mStorage!!.contains("cc_sandbox_third_party_sdk")) {
                val json = mStorage!!.getString("cc_sandbox_third_party_sdk")
                value =
                    try {
                        // Gson returns null for a null or empty string; the null check further
                        // down handles that case.
                        GSON.fromJson(
                            json,
                            object : TypeToken<SandboxThirdPartySdkConfig?>() {}.type
                        )
                    } catch (e: Exception) {
                        // Malformed JSON yields a default instance, and the offending text is
                        // included in the report.
                        val fallback = InstanceCache.obtain(
                            SandboxThirdPartySdkConfig::class.java, mInstanceCreator
                        ).create()
                        iEnsure?.ensureNotReachHere(e, "gson from json error$json")
                        e.printStackTrace()
                        fallback
                    }
            } else {
                // With no stored value, the default is built and then cached. Later reads keep
                // returning it until updateSettings evicts the key.
                value = InstanceCache.obtain(
                    SandboxThirdPartySdkConfig::class.java, mInstanceCreator
                ).create()
            }
            // Only non-null results enter the cache. A null falls back to a fresh default, which
            // is reported and not stored.
            if (value != null) {
                mCachedSettings["cc_sandbox_third_party_sdk"] = value
            } else {
                value = InstanceCache.obtain(
                    SandboxThirdPartySdkConfig::class.java, mInstanceCreator
                ).create()
                iEnsure?.ensureNotReachHere("value == null key = cc_sandbox_third_party_sdk")
            }
        }
        return value!!
    }

    /**
     * A null argument means no fresh data was pushed. The method then consults MetaInfo to decide
     * whether to load local settings data itself.
     */
    override fun updateSettings(settingsData: SettingsData?) {
        val metaInfo = MetaInfo.getInstance(
            GlobalConfig.getContext()
        )
        var settingsData: SettingsData? = settingsData
        if (settingsData == null) { //检查版本号
            // The MetaInfo key joins the storage key with the interface name, giving
            // common_settings_com.bytedance.lvpro.ttp.config.SandboxThirdPartySdkSettings.
            if (VERSION != metaInfo.getSettingsVersion("common_settings_" + "com.bytedance.lvpro.ttp.config.SandboxThirdPartySdkSettings")) {
                settingsData = LocalCache.getInstance(
                    GlobalConfig.getContext()
                ).getLocalSettingsData("")
                try {
                    // In one-sp mode, the version is recorded only when local data was found, so
                    // an empty local cache leaves the mismatch for the next call. In the other
                    // mode it is recorded regardless.
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        if (settingsData != null) {
                            metaInfo.setSettingsVersion(
                                "common_settings_" + "com.bytedance.lvpro.ttp.config.SandboxThirdPartySdkSettings",
                                VERSION
                            )
                        }
                    } else {
                        metaInfo.setSettingsVersion(
                            "common_settings_" + "com.bytedance.lvpro.ttp.config.SandboxThirdPartySdkSettings",
                            VERSION
                        )
                    }
                } catch (t: Throwable) {
                    // If the mode check throws, the version is recorded only when data exists, as
                    // in one-sp mode.
                    if (settingsData != null) {
                        metaInfo.setSettingsVersion(
                            "common_settings_" + "com.bytedance.lvpro.ttp.config.SandboxThirdPartySdkSettings",
                            VERSION
                        )
                    }
                    iEnsure?.ensureNotReachHere(t, "isUseOneSpForAppSettingsStatic error")
                }
            } else { //检查Token
                // When the versions match, local data is reloaded only if MetaInfo reports that
                // this interface needs an update.
                if (metaInfo.needUpdate(
                        "common_settings_" + "com.bytedance.lvpro.ttp.config.SandboxThirdPartySdkSettings",
                        ""
                    )
                ) {
                    settingsData = LocalCache.getInstance(
                        GlobalConfig.getContext()
                    ).getLocalSettingsData("")
                } else {
                    try {
                        // In one-sp mode, local data is loaded at most once per interface key. The
                        // migration flag then makes later calls skip this load.
                        if (settingsData == null && ExposedManager.isUseOneSpForAppSettingsStatic()) {
                            if (!metaInfo.isOneSpMigrateDone("common_settings_" + "com.bytedance.lvpro.ttp.config.SandboxThirdPartySdkSettings")) {
                                settingsData = LocalCache.getInstance(
                                    GlobalConfig.getContext()
                                ).getLocalSettingsData("")
                                metaInfo.setOneSpMigrateDone("common_settings_" + "com.bytedance.lvpro.ttp.config.SandboxThirdPartySdkSettings")
                            }
                        }
                    } catch (t: Throwable) {
                        iEnsure?.ensureNotReachHere(t, "isUseOneSpForAppSettingsStatic error")
                    }
                }
            }
        }
        // Without data or storage nothing is written and the token is left unchanged.
        if (settingsData != null && mStorage != null) {
            val settings =
                settingsData.appSettings
            if (settings != null && settings.has("cc_sandbox_third_party_sdk")) {
                mStorage!!.putString(
                    "cc_sandbox_third_party_sdk",
                    settings.optString("cc_sandbox_third_party_sdk")
                )
                // Evicting the cached object forces the next getConfig to parse the newly stored
                // string.
                mCachedSettings.remove("cc_sandbox_third_party_sdk")
            }
            // apply runs and the token is saved even when appSettings lacks this key.
            mStorage!!.apply()
            metaInfo.setStorageKeyUpdateToken(
                "common_settings_" + "com.bytedance.lvpro.ttp.config.SandboxThirdPartySdkSettings",
                settingsData.token
            )
        }
    }
}
