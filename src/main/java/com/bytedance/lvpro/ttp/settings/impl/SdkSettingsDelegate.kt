/*
 * Wraps one IndividualManager per settings ID: initSettings marks the delegate ready,
 * updateSettings asks the lazily obtained manager to refresh, and listener calls go to a
 * SettingsUpdateListenerProxy that the manager notifies on updates. Calls made before initSettings
 * still run; checkInit only logs an error.
 */
package com.bytedance.lvpro.ttp.settings.impl

import android.content.Context

import com.bytedance.lvpro.ttp.settings.ISettingsUpdateListener
import com.bytedance.lvpro.ttp.settings.SettingsManager
import com.bytedance.lvpro.ttp.settings.depends.ISettingsUrlProvider
import com.bytedance.news.common.settings.IndividualManager

internal class SdkSettingsDelegate(private val settingsId: String) {

  companion object {
    const val TAG = "SdkSettingsDelegate"
  }

  private var inited = false

  /**
   * One proxy per delegate; it keeps the latest values and the host listeners.
   */
  private val mListener = SettingsUpdateListenerProxy()

  /**
   * Created on first access, which in this class is updateSettings, so the proxy is registered
   * with the manager exactly once.
   */
  private val individualManager: IndividualManager by lazy {
    IndividualManager.obtainManager(settingsId).also { manager ->
      manager.registerListener(mListener, false)
    }
  }

  fun initSettings(context: Context, settingsUrlProvider: ISettingsUrlProvider) {
    SettingsManager.mLog?.d(TAG, "initSettings $settingsId")

    // 读取配置项，此处不做其他处理
    with(SettingsManager.mSettingsConfig) {
      isUserReflect
      isUseOneSpForAppSettings
    }

    inited = true
  }

  fun updateSettings(immediately: Boolean) {
    SettingsManager.mLog?.d(TAG, "updateSettings $settingsId")
    checkInit()
    individualManager.updateSettings(immediately)
  }

  fun registerSettingsListener(listener: ISettingsUpdateListener, mainThread: Boolean) {
    SettingsManager.mLog?.d(TAG, "registerSettingsListener $settingsId")
    checkInit()
    mListener.registerSettingsListener(listener, mainThread)
  }

  fun unregisterSettingsListener(listener: ISettingsUpdateListener) {
    SettingsManager.mLog?.d(TAG, "unregisterSettingsListener $settingsId")
    checkInit()
    mListener.unregisterSettingsListener(listener)
  }

  /**
   * Never throws or returns early, so callers carry on even when uninitialized.
   */
  private fun checkInit() {
    if (!inited) {
      SettingsManager.mLog?.e(TAG, "checkInit ERROR: $inited")
    }
  }

}
