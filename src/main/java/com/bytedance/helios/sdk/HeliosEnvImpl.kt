package com.bytedance.helios.sdk

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.consumer.Event
import com.bytedance.helios.api.host.IEventMonitor
import com.bytedance.helios.api.host.IExceptionMonitor
import com.bytedance.helios.api.host.IRuleEngine
import com.bytedance.pumbaa.base.CommonProxy

/**
 * Helios' environment: the application, the settings in force, the regions of the user and the
 * host monitors that events are reported to. Filled by the monitor and network services when
 * Pumbaa starts them.
 */
class HeliosEnvImpl private constructor() {
    var context: Context? = null
        private set
    private var settingsGetter: (() -> SettingsModel?)? = null
    var commonProxy: CommonProxy? = null
        private set
    var eventMonitor: IEventMonitor? = null
    var exceptionMonitor: IExceptionMonitor? = null

    /**
     * Decides the control (degrade) rules of sensitive API calls.
     */
    var ruleEngine: IRuleEngine? = null

    /**
     * Delivers a non-APM event (privacy or exception event) to the monitor's handlers and
     * consumers after the delay.
     */
    var eventDispatcher: ((Event, Long) -> Unit)? = null

    /**
     * API ids whose binder calls are monitored.
     */
    val binderSupportApis: MutableSet<Int> = java.util.Collections.synchronizedSet(mutableSetOf())

    val settings: SettingsModel
        get() = settingsGetter?.invoke() ?: DEFAULT_SETTINGS

    val userRegion: String
        get() = commonProxy?.userRegionGetter?.invoke() ?: ""

    val currentRegion: String
        get() = commonProxy?.currentRegionGetter?.invoke() ?: ""

    /**
     * True while the battery is low and not charging.
     */
    val isLowPower: Boolean
        get() {
            val battery = context?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return false
            val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            val plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
            return plugged == 0 && level >= 0 && scale > 0 && level * 100 / scale <= 15
        }

    fun init(application: Application, proxy: CommonProxy, settings: (() -> SettingsModel?)?) {
        context = application
        commonProxy = proxy
        if (settings != null) {
            settingsGetter = settings
        }
    }

    companion object {
        private val DEFAULT_SETTINGS = SettingsModel()
        private val INSTANCE = HeliosEnvImpl()

        @JvmStatic
        fun get(): HeliosEnvImpl = INSTANCE
    }
}
