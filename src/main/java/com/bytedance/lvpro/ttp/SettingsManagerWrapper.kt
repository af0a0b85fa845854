/*
 * Connects the app to the settings SDK and republishes each settings update as LiveData.
 * initSettings sets up SdkSettingsManager, registers this object as an update listener so
 * onSettingsUpdate feeds settingsLiveData, and installs StorageMockManager as the MockManager
 * storage. The updateSettings overload that takes an id asks SdkSettingsManager for a refresh. On
 * its first call it also registers a listener on the "capcut_ops_config" individual manager. That
 * listener only logs, and the opsConfigListenerRegistered flag keeps it from being registered
 * twice.
 */
package com.bytedance.lvpro.ttp

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bytedance.lvpro.ttp.helper.safeSetValue
import com.bytedance.lvpro.ttp.settings.ISettingsUpdateListener
import com.bytedance.lvpro.ttp.settings.SdkSettingsManager
import com.bytedance.lvpro.ttp.settings.SettingsManager
import com.bytedance.lvpro.ttp.settings.SettingsValues
import com.bytedance.lvpro.ttp.settings.StorageMockManager
import com.bytedance.lvpro.ttp.settings.depends.ISettingsUrlProvider
import com.bytedance.news.common.settings.IndividualManager
import com.bytedance.news.common.settings.MockManager

object SettingsManagerWrapper : ISettingsUpdateListener {
    /**
     * Exposed as read-only LiveData, but the object is a MutableLiveData, so onSettingsUpdate can
     * write to it through safeSetValue.
     */
    val settingsLiveData: LiveData<SettingsValues?> = MutableLiveData<SettingsValues?>()

    /**
     * Set once by the first updateSettings(settingsId, immediately) call and never reset, so the
     * ops-config listener is registered at most once per process.
     */
    private var opsConfigListenerRegistered = false

    fun addSettingsCallBack(listener: ISettingsUpdateListener) {
        SettingsManager.registerSettingsUpdateListener(listener)
    }

    fun removeSettingsCallBack(listener: ISettingsUpdateListener) {
        SettingsManager.unregisterSettingsUpdateListener(listener)
    }

    /**
     * Goes to SettingsManager without an id, while the overload below goes to SdkSettingsManager
     * with a settingsId.
     */
    fun updateSettings(immediately: Boolean) {
        SettingsManager.updateSettings(immediately)
    }

    fun initSettings(
        settingsId: String,
        context: Context,
        settingsUrlProvider: ISettingsUrlProvider,
    ) {
        SdkSettingsManager.initSettings(settingsId, context, settingsUrlProvider)
        // After this registration, every settings update from SettingsManager reaches
        // onSettingsUpdate and from there settingsLiveData.
        addSettingsCallBack(this)
        MockManager.INSTANCE.setStorage(StorageMockManager())
    }

    fun updateSettings(settingsId: String, immediately: Boolean) {
        SdkSettingsManager.updateSettings(settingsId, immediately)

        // The flag is set before the listener is registered, so later calls only trigger the
        // refresh above.
        if (opsConfigListenerRegistered) return
        opsConfigListenerRegistered = true
        val settings =
            IndividualManager.obtainManager("capcut_ops_config")
        // Logs only when AppContext.logEnable is true: first the current thread name, then the app
        // settings of the received config.
        settings.registerListener({ config ->
            if (AppContext.logEnable) {
                Log.i("IndividualKeySettingsWrapper", Thread.currentThread().name)
            }
            if (AppContext.logEnable) {
                Log.i(
                    "IndividualKeySettingsWrapper", "appData: ${config.appSettings}"
                )
            }
        }, false)
    }

    override fun onSettingsUpdate(settingsData: SettingsValues?) {
        settingsLiveData.safeSetValue(settingsData)
    }

}
