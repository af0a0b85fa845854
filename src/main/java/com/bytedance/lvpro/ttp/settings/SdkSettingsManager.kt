/*
 * Sends every settings call to an SdkSettingsDelegate kept per settings id. A delegate is created
 * the first time an id is seen and reused after that, so init, update and listener calls for one
 * id share that delegate's state. All four public methods go through getDelegate, so even
 * unregistering under an unknown id creates a delegate.
 */
package com.bytedance.lvpro.ttp.settings

import android.content.Context
import com.bytedance.lvpro.ttp.settings.depends.ISettingsUrlProvider
import com.bytedance.lvpro.ttp.settings.impl.SdkSettingsDelegate
import java.util.concurrent.ConcurrentHashMap

/**
 * sdk setting入口：每个sdk有独立的setting实例
 */
object SdkSettingsManager {

    private val sdkSettingsDelegates: ConcurrentHashMap<String, SdkSettingsDelegate> =
        ConcurrentHashMap()

    fun initSettings(
        settingsId: String,
        context: Context,
        settingsUrlProvider: ISettingsUrlProvider
    ) {
        getDelegate(settingsId).initSettings(context, settingsUrlProvider)
    }

    fun updateSettings(settingsId: String, immediately: Boolean) {
        getDelegate(settingsId).updateSettings(immediately)
    }

    fun registerSettingsListener(
        settingsId: String,
        listener: ISettingsUpdateListener,
        mainThread: Boolean = false
    ) {
        // The delegate gets the caller's listener instance itself.
        getDelegate(settingsId).registerSettingsListener(listener, mainThread)
    }

    fun unregisterSettingsListener(settingsId: String, listener: ISettingsUpdateListener) {
        getDelegate(settingsId).unregisterSettingsListener(listener)
    }

    /**
     * Synchronized so that two threads asking for a new id at once cannot both build a delegate,
     * since the map alone does not guard the check-then-put.
     */
    @Synchronized
    private fun getDelegate(settingsId: String): SdkSettingsDelegate {
        var delegate = sdkSettingsDelegates[settingsId]
        if (delegate != null) {
            return delegate
        }
        delegate = SdkSettingsDelegate(settingsId)
        sdkSettingsDelegates[settingsId] = delegate
        return delegate
    }
}
