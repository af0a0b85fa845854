/*
 * Bridges this module to the common settings library as a process-wide singleton. init runs only
 * once: it stores the log, network, config and report dependencies, registers one shared listener
 * proxy with com.bytedance.news.common.settings.SettingsManager, and can request an update at
 * once. Listeners added or removed here go to that same proxy. setSettingsFromCpp also hands
 * native JSON updates to the proxy, as well as to the common settings store and the A/B store.
 * updateSettings does nothing until init has set the flag, and launchFinished becomes true after a
 * fixed 4-second delay or earlier through notifyLaunchFinished.
 */
package com.bytedance.lvpro.ttp.settings

import android.content.Context
import android.os.Looper
import com.bytedance.bpea.transmit.delegate.BPEAHandler
import com.bytedance.keva.Keva
import com.bytedance.keva.KevaBuilder
import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.lvpro.ttp.settings.depends.ILog
import com.bytedance.lvpro.ttp.settings.depends.INetwork
import com.bytedance.lvpro.ttp.settings.depends.ISettingsReport
import com.bytedance.lvpro.ttp.settings.impl.SettingsUpdateListenerProxy
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

object SettingsManager {

    const val TAG = "yxcore-yxsettings-SettingsManager"

    /**
     * Tells whether init has finished; updateSettings and isInited read it.
     */
    private val mSInitializer = AtomicBoolean(false)
    private val mSettingsListener: SettingsUpdateListenerProxy = SettingsUpdateListenerProxy()
    var launchFinished = false
        private set
    var isRemovePushProcess = false
        private set
    var vids = intArrayOf()
        private set

    internal var mLog: ILog? = null
    internal var mNetwork: INetwork? = null

    internal var mKeva: Keva? = null
    internal var mSettingsReport: ISettingsReport? = null

    internal lateinit var mSettingsConfig: SettingsConfig

    fun init(
        log: ILog,
        network: INetwork,
        settingsConfig: SettingsConfig,
        settingsReport: ISettingsReport,
        immediatelyRequest: Boolean = false,
    ) {
        // Once an earlier init has completed, a later call returns here and keeps the first call's
        // dependencies.
        if (mSInitializer.get()) return
        this.mSettingsConfig = settingsConfig
        this.mSettingsReport = settingsReport
        mLog = log
        mNetwork = network
        com.bytedance.news.common.settings.SettingsManager.registerListener(mSettingsListener, false)
        // Set before the immediate request below, because updateSettings returns early while this
        // flag is false.
        mSInitializer.set(true)
        if (immediatelyRequest) {
            updateSettings(true)
        }
        // The interval comes from the config in minutes; doLoop returns at once for zero or
        // negative values.
        doLoop(settingsConfig.updateIntervalMinutes.toLong())
        this.isRemovePushProcess = mSettingsConfig.isRemovePushProcess
        // Posted to the main looper, so launchFinished turns true about 4000 ms after init unless
        // notifyLaunchFinished sets it sooner.
        BPEAHandler(Looper.getMainLooper()).postDelayed({
            launchFinished = true
        }, 4000)
    }

    fun notifyLaunchFinished() {
        launchFinished = true
    }

    private fun initKeva(context: Context?) {
        context ?: return
        KevaBuilder.getInstance().setContext(context.applicationContext)
        mKeva = Keva.getRepo("keva_private_settings", 1)
    }

    private fun doLoop(interval: Long, unit: TimeUnit = TimeUnit.MINUTES) {
        if (interval <= 0) {
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
        }
    }

    @Deprecated(message = "The isChildComponent parameter is deprecated. For child components, please use SdkSettingsManager",
        replaceWith = ReplaceWith(expression = "SettingsManager.registerSettingsUpdateListener(listener)", imports = ["com.lm.components.settings.SettingsManager"]),
        level = DeprecationLevel.ERROR)
    /**
     * With DeprecationLevel.ERROR, Kotlin calls fail to compile. isChildComponent is ignored, a
     * null listener is dropped, and others are registered with mainThread false.
     */
    fun addSettingsCallBack(listener: ISettingsUpdateListener?, isChildComponent: Boolean = false) {
        listener ?: return
        registerSettingsUpdateListener(listener, false)
    }

    fun registerSettingsUpdateListener(listener: ISettingsUpdateListener, mainThread: Boolean = false) {
        mSettingsListener.registerSettingsListener(listener, mainThread)
    }

    @Deprecated(message = "The isChildComponent parameter is deprecated. For child components, please use SdkSettingsManager",
        replaceWith = ReplaceWith(expression = "SettingsManager.unregisterSettingsUpdateListener(listener)", imports = ["com.lm.components.settings.SettingsManager"]),
        level = DeprecationLevel.ERROR)
    fun removeSettingsCallBack(listener: ISettingsUpdateListener, isChildComponent: Boolean = false) {
        unregisterSettingsUpdateListener(listener)
    }

    fun unregisterSettingsUpdateListener(listener: ISettingsUpdateListener) {
        mSettingsListener.unregisterSettingsListener(listener)
    }

    fun updateSettings(immediately: Boolean) {
        // Calls made before init return without asking the common library for an update.
        if (!mSInitializer.get()) return

        com.bytedance.news.common.settings.SettingsManager.updateSettings(immediately)
    }

    fun isInited() = mSInitializer.get()

    fun setVids(data: JSONObject) {
        // Reads data.ab_version.ab_version as a comma list, so "12,34" gives [12, 34]. With no
        // outer object, vids stay as they were. A missing inner key makes get throw, and a part
        // that is not a plain integer, such as " 34", makes toInt throw.
        data.optJSONObject("ab_version")?.get("ab_version")?.let {
            vids = it.toString().split(",").map { it.toInt() }.toIntArray()
        }
    }

    @JvmStatic
    fun setSettingsFromCpp(jsonData: String) {
        // Any exception, including malformed JSON, is only logged. Steps that ran before the
        // failure are not undone.
        try {
            val jsonObject = JSONObject(jsonData)
            // The whole JSON becomes the app settings, with no user settings, an empty token and
            // fromServer true.
            val settingsValues = SettingsValues(jsonObject, null, "", true)
            // 更新设置
            com.bytedance.news.common.settings.SettingsManager.updateAppSetting(jsonObject)
            // 通知所有监听器设置已更新
            mSettingsListener.onSettingsUpdate(settingsValues)
            // The experiments among them ({"val": ...} under their keys) go to the A/B store.
            com.bytedance.ies.abmock.SettingsManager.getInstance().saveConfigValue(JsonParser.parseString(jsonData).asJsonObject)
            ByteInfoLogger.d(TAG, "Settings updated from C++")
        } catch (e: Exception) {
            ByteInfoLogger.e(TAG, "Error updating settings from C++: $e")
        }
    }

}
