/*
 * Serves the sandbox network config stored under the key cc_sandbox_network through a mock
 * override, a cache of parsed objects and the settings library's string storage. getConfig takes a
 * mock value if one can be read, otherwise marks exposure and returns the cached object, a Gson
 * parse of the stored string, or a default instance. updateSettings stores the raw JSON string for
 * the key from incoming settings data and drops the cached object so the next read parses the new
 * text. With null data it uses the recorded settings version, an update check and a one-SP
 * migration flag to decide whether to reload settings from the local cache first.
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

// The settings library looks this class up by name, so it keeps the generated "$$Impl" name.
class `SandboxNetworkSettings$$Impl` constructor(mStorage: Storage?) : SandboxNetworkSettings {
    private val mStickySettings = ConcurrentHashMap<String, Any>()
    private val mTransientSettings = ConcurrentHashMap<String, Any>()
    /**
     * Parsed configs by key; filled by getConfig when it gets a non-null value and cleared for the
     * key whenever updateSettings writes a new string.
     */
    private val mCachedSettings = ConcurrentHashMap<String, Any>()
    private var mockManager: MockManager ?= MockManager.INSTANCE
    /**
     * Default factory used through InstanceCache; it builds only SandboxNetworkConfig and returns
     * null for any other class.
     */
    private val mInstanceCreator = object : InstanceCreator {
        @Suppress("UNCHECKED_CAST")
        override fun <T> create(c: Class<T>): T? {
            return if (c == SandboxNetworkConfig::class.java) {
                SandboxNetworkConfig() as T
            } else {
                null
            }
        }
    }
    private var mStorage: Storage ?= null
    private var mExposedManager: ExposedManager = ExposedManager.getInstance(GlobalConfig.getContext())
    private var iEnsure: IEnsure? = IEnsureWrapper.getInstance()

    init {
        this.mStorage = mStorage
    }

    override fun getConfig(): SandboxNetworkConfig
        {
            val mockManager: MockManager? = this.mockManager
            // A readable mock value is returned at once; a failing mock read is printed and
            // ignored in favour of stored data.
            if (mockManager != null && mockManager.containsKey("cc_sandbox_network")) {
                try {
                    return mockManager.get("cc_sandbox_network", (object : TypeToken<SandboxNetworkConfig>() {}).type) as SandboxNetworkConfig
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Each non-mock read is marked as exposed, and when reporting is required the
            // settings-use time and thread name are logged through iEnsure.
            mExposedManager.markExposed("cc_sandbox_network")
            if (ExposedManager.needsReporting("cc_sandbox_network")) {
                iEnsure?.apply {
                    ensureNotReachHere("get settings key = cc_sandbox_network time = " + ExposedManager.getSettingsUsingTime() + " thread name = " + Thread.currentThread().name)
                }
            }
            var value: SandboxNetworkConfig?
            if (mCachedSettings.containsKey("cc_sandbox_network")) {
                // A concurrent eviction by updateSettings between containsKey and get leaves null
                // here, in which case an uncached default is returned.
                value = mCachedSettings["cc_sandbox_network"] as SandboxNetworkConfig?
                if (value == null) {
                    value = InstanceCache.obtain(SandboxNetworkConfig::class.java, mInstanceCreator).create()
                    iEnsure?.apply {
                        ensureNotReachHere("value == null cc_sandbox_network")
                    }
                }
            } else {
                if (mStorage != null && mStorage!!.contains("cc_sandbox_network")) {
                    val json = mStorage!!.getString("cc_sandbox_network")
                    // Invalid stored JSON is logged with its text and replaced by a default rather
                    // than thrown.
                    value = try {
                        GSON.fromJson(
                            json, (object : TypeToken<SandboxNetworkConfig>() {}).type
                        )
                    } catch (e: Exception) {
                        val defaultValue = InstanceCache.obtain(SandboxNetworkConfig::class.java, mInstanceCreator).create()
                        iEnsure?.apply {
                            ensureNotReachHere(e,"gson from json error$json")
                        }
                        e.printStackTrace()
                        defaultValue
                    }
                } else {
                    // When nothing is stored, this default gets cached, so storage is not
                    // consulted again until an update evicts it.
                    value = InstanceCache.obtain(SandboxNetworkConfig::class.java, mInstanceCreator).create()
                }
                // A null from Gson, as for an empty stored string, leads to an uncached default,
                // so storage is read again on every call until it holds usable JSON.
                if (value != null) {
                    mCachedSettings["cc_sandbox_network"] = value
                } else {
                    value = InstanceCache.obtain(SandboxNetworkConfig::class.java, mInstanceCreator).create()
                    iEnsure?.apply {
                        ensureNotReachHere("value == null key = cc_sandbox_network")
                    }
                }
            }
            return value!!

        }


    /**
     * Accepts new SettingsData, or null to have the stored version and migration state decide
     * whether locally cached settings are reloaded and applied.
     */
    override fun updateSettings(data: SettingsData?) {
        var data = data
        val metaInfo = MetaInfo.getInstance(GlobalConfig.getContext())
        if (data == null) {
            // A recorded version different from VERSION triggers a reload of local settings and
            // records VERSION.
            if (VERSION != metaInfo.getSettingsVersion("common_settings_com.bytedance.lvpro.ttp.config.SandboxNetworkSettings")) {
                data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                try {
                    // With one-SP storage the version is saved only when local data exists, so a
                    // missing local cache is tried again on the next null call; otherwise it is
                    // saved unconditionally.
                    if (ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        if (data != null) {
                            metaInfo.setSettingsVersion("common_settings_com.bytedance.lvpro.ttp.config.SandboxNetworkSettings", VERSION)
                        }
                    } else {
                        metaInfo.setSettingsVersion("common_settings_com.bytedance.lvpro.ttp.config.SandboxNetworkSettings", VERSION)
                    }
                } catch (t: Throwable) {
                    // Even when the mode check throws, the version is saved if local data was
                    // loaded.
                    if (data != null) {
                        metaInfo.setSettingsVersion("common_settings_com.bytedance.lvpro.ttp.config.SandboxNetworkSettings", VERSION)
                    }
                    iEnsure?.apply {
                        ensureNotReachHere(t, "isUseOneSpForAppSettingsStatic error")
                    }
                }
            } else if (metaInfo.needUpdate("common_settings_com.bytedance.lvpro.ttp.config.SandboxNetworkSettings", "")) {
                data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
            } else {
                try {
                    if (data == null && ExposedManager.isUseOneSpForAppSettingsStatic()) {
                        // Under one-SP storage, the local data is loaded a single time for this
                        // key, after which the migration flag blocks reloads.
                        if (!metaInfo.isOneSpMigrateDone("common_settings_com.bytedance.lvpro.ttp.config.SandboxNetworkSettings")) {
                            data = LocalCache.getInstance(GlobalConfig.getContext()).getLocalSettingsData("")
                            metaInfo.setOneSpMigrateDone("common_settings_com.bytedance.lvpro.ttp.config.SandboxNetworkSettings")
                        }
                    }
                } catch (t: Throwable) {
                    iEnsure?.apply {
                        ensureNotReachHere(t, "isUseOneSpForAppSettingsStatic error")
                    }
                }
            }
        }
        // Both data and storage are required; with no storage nothing is written and the update
        // token stays as it was.
        if (data != null && mStorage != null) {
            val settings = data.appSettings
            if (settings != null && settings.has("cc_sandbox_network")) {
                // optString returns the value as text, including a nested JSON object's string
                // form, and removing the cached object makes getConfig parse that text on its next
                // call.
                mStorage!!.putString("cc_sandbox_network", settings.optString("cc_sandbox_network"))
                mCachedSettings.remove("cc_sandbox_network")
            }
            // Storage is applied and the token recorded even if the payload did not contain this
            // key.
            mStorage!!.apply()
            metaInfo.setStorageKeyUpdateToken("common_settings_com.bytedance.lvpro.ttp.config.SandboxNetworkSettings", data.token)
        }
    }


    companion object {
        /**
         * Checked against the version kept in meta info to decide whether a null-data update
         * reloads local settings.
         */
        private const val VERSION = -1049515305
        private val GSON = Gson()
    }

}
