/*
 * Serves a SandboxDomainConfig from settings storage under the key cc_app_domain_config, and a
 * mock value wins when MockManager holds that key. getConfig marks the key as exposed, then
 * returns a cached parse, parses the stored JSON with Gson, or builds a default through
 * InstanceCache and the local creator. updateSettings decides which SettingsData to apply,
 * possibly loading local cached data when the stored version differs, an update is pending or a
 * one-store migration has not run. It then copies the key's raw JSON into storage and drops the
 * cached parse, so the next getConfig parses the new text.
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
 * With a null mStorage, getConfig serves and caches a default, and updateSettings writes nothing
 * to storage.
 */
class `SandboxDomainSettings$$Impl`(private var mStorage: Storage?) : SandboxDomainSettings {

    private var mockManager = MockManager.INSTANCE

    companion object {
        private const val VERSION = -1442667680
        private val GSON = Gson()
    }

    private val mStickySettings: MutableMap<String, Any> = ConcurrentHashMap()
    private val mTransientSettings: MutableMap<String, Any> = ConcurrentHashMap()
    /**
     * Parsed values by key; updateSettings removes the entry when it stores new JSON for that key.
     */
    private val mCachedSettings: MutableMap<String, Any> = ConcurrentHashMap()

    /**
     * Returns a fresh default config when asked for SandboxDomainConfig and null for any other
     * class; it is passed to InstanceCache.obtain for every fallback below.
     */
    private val mInstanceCreator: InstanceCreator = object : InstanceCreator {
        override fun <T> create(c: Class<T>): T? {
            return if (c == SandboxDomainConfig::class.java) {
                SandboxDomainConfig() as T
            } else {
                null
            }
        }
    }

    override fun getConfig(): SandboxDomainConfig {
        val key = "cc_app_domain_config"
        // A mock entry skips exposure marking and caching; if reading or casting the mock throws,
        // the error is printed and the normal lookup runs.
        if (mockManager != null && mockManager.containsKey(key)) {
            try {
                return mockManager.get(key, object :
                                TypeToken<SandboxDomainConfig>() {}
                                .type) as (SandboxDomainConfig)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //曝光设置项
        mExposedManager.markExposed(key)
        // When ExposedManager asks for it, the read is reported through IEnsure together with the
        // usage time and the calling thread name.
        if (ExposedManager.needsReporting(key)) {
            if (iEnsure != null) {
                iEnsure?.ensureNotReachHere(
                    "get settings key = " + key + " time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().name
                )
            }
        }

        var value: SandboxDomainConfig?
        if (mCachedSettings.containsKey(key)) {
            // A ConcurrentHashMap cannot hold nulls, so null here only means the entry was removed
            // between the two calls; the default used then is not stored.
            value = mCachedSettings[key] as SandboxDomainConfig?
            if (value == null) {
                value = InstanceCache.obtain(
                    SandboxDomainConfig::class.java, mInstanceCreator
                ).create()
                if (iEnsure != null) {
                    iEnsure?.ensureNotReachHere("value == null $key")
                }
            }
        } else {
            // Storage is read only on a cache miss; JSON that Gson fails to parse yields a
            // default, which is then cached like a parsed value.
            if (mStorage != null && mStorage?.contains(key)?:false) {
                val json = mStorage?.getString(key)
                try {
                    value = GSON.fromJson(json, object : TypeToken<SandboxDomainConfig?>() {}.type)
                } catch (e: Exception) {
                    value = InstanceCache.obtain(
                        SandboxDomainConfig::class.java, mInstanceCreator
                    ).create()
                    if (iEnsure != null) {
                        iEnsure?.ensureNotReachHere(e, "gson from json error$json")
                    }
                    e.printStackTrace()
                }
            } else {
                // With no storage or no stored key the default is cached, so a later write is seen
                // only after updateSettings clears the entry.
                value = InstanceCache.obtain(
                    SandboxDomainConfig::class.java, mInstanceCreator
                ).create()
            }
            // Gson returns null for null or empty JSON; that case gets a default but stays
            // uncached, so the next call reads storage again.
            if (value != null) {
                mCachedSettings[key] = value
            } else {
                value = InstanceCache.obtain(
                    SandboxDomainConfig::class.java, mInstanceCreator
                ).create()
                if (iEnsure != null) {
                    iEnsure?.ensureNotReachHere("value == null key = $key")
                }
            }
        }
        return value
    }

    /**
     * A null settingsData means load local cached data only when needed; a non-null one is applied
     * as given.
     */
    override fun updateSettings(settingsData: SettingsData?) {
        val metaInfo: MetaInfo = MetaInfo.getInstance(GlobalConfig.getContext())
        var localSettingsData: SettingsData? = settingsData
        if (localSettingsData == null) {
            // A stored version different from VERSION forces a local reload. The new version is
            // recorded unconditionally unless one-store mode is on or the check throws, in which
            // case it is recorded only once local data was found, so an empty load is retried next
            // call.
            if (VERSION != metaInfo.getSettingsVersion("common_settings_com.bytedance.lvpro.ttp.config.SandboxDomainSettings")) {
                localSettingsData =
                    LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                try {
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        if (localSettingsData != null) {
                            metaInfo.setSettingsVersion(
                                "common_settings_com.bytedance.lvpro.ttp.config.SandboxDomainSettings",
                                VERSION
                            )
                        }
                    } else {
                        metaInfo.setSettingsVersion(
                            "common_settings_com.bytedance.lvpro.ttp.config.SandboxDomainSettings",
                            VERSION
                        )
                    }
                } catch (throwable: Throwable) {
                    if (localSettingsData != null) {
                        metaInfo.setSettingsVersion(
                            "common_settings_com.bytedance.lvpro.ttp.config.SandboxDomainSettings",
                            VERSION
                        )
                    }
                    if (iEnsure != null) {
                        iEnsure?.ensureNotReachHere(
                            throwable, "isUseOneSpForAppSettingsStatic error"
                        )
                    }
                }
            } else if (metaInfo.needUpdate(
                    "common_settings_com.bytedance.lvpro.ttp.config.SandboxDomainSettings", ""
                )
            ) {
                // needUpdate reports a pending update for this key, so local data is reloaded
                // without changing the stored version.
                localSettingsData =
                    LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
            } else {
                try {
                    // In one-store mode the local data is loaded once and the migration flag set,
                    // so later calls skip this branch.
                    if (localSettingsData == null && ExposedManager.isUseOneSpForAppSettingsStatic() && !metaInfo.isOneSpMigrateDone(
                            "common_settings_com.bytedance.lvpro.ttp.config.SandboxDomainSettings"
                        )
                    ) {
                        localSettingsData =
                            LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                        metaInfo.setOneSpMigrateDone(
                            "common_settings_com.bytedance.lvpro.ttp.config.SandboxDomainSettings"
                        )
                    }
                } catch (throwable: Throwable) {
                    if (iEnsure != null) {
                        iEnsure?.ensureNotReachHere(
                            throwable, "isUseOneSpForAppSettingsStatic error"
                        )
                    }
                }
            }
        }
        val storage: Storage? = mStorage
        // Only the raw JSON string is copied; parsing is left to getConfig, which sees the new
        // text because the cached parse is removed.
        if (localSettingsData != null && storage != null) {
            val jsonObject = localSettingsData.appSettings
            if (jsonObject != null && jsonObject.has("cc_app_domain_config")) {
                storage.putString(
                    "cc_app_domain_config",
                    jsonObject.optString("cc_app_domain_config")
                )
                mCachedSettings.remove("cc_app_domain_config")
            }
            // The apply and the update token happen whenever data and storage exist, even when the
            // payload lacks this key.
            storage.apply()
            metaInfo.setStorageKeyUpdateToken(
                "common_settings_com.bytedance.lvpro.ttp.config.SandboxDomainSettings",
                localSettingsData.token
            )
        }
    }

    /**
     * Property initializers run during construction in declaration order, so these are set before
     * any method can run.
     */
    private var mExposedManager: ExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())
    private var iEnsure: IEnsure? = IEnsureWrapper.getInstance()
}
