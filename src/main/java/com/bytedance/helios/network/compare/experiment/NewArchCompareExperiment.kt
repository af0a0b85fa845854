package com.bytedance.helios.network.compare.experiment

import com.bytedance.ies.abmock.annotations.ABKey
import com.bytedance.ies.abmock.annotations.Group
import com.bytedance.pumbaa.base.settings.SettingsGetter
import com.google.gson.annotations.SerializedName

/**
 * Which of the two network control architectures run: the old one (Helios' own pipelines and the
 * domain-control engine) and the new one (Pumbaa's event pipeline through NetworkAspectCenter),
 * each for control and for monitoring, from the AB value "pns_network_arch_experiment". Read on
 * each access.
 */
@ABKey("pns_network_arch_experiment")
object NewArchCompareExperiment {
    private const val KEY = "pns_network_arch_experiment"

    data class Config(
        @SerializedName("new_arch_control") val newArchControl: Boolean = true,
        @SerializedName("new_arch_monitor") val newArchMonitor: Boolean = true,
        @SerializedName("new_arch_ttnet_callback") val newArchForTTNetCallback: Boolean = true,
        @SerializedName("old_arch_control") val oldArchControl: Boolean = true,
        @SerializedName("old_arch_monitor") val oldArchMonitor: Boolean = true
    )

    @Group(value = "pns_network_arch_experiment")
    private val defaultConfig = Config()

    private val config: Config
        get() = SettingsGetter.getABValue(KEY, NewArchCompareExperiment::class.java, defaultConfig)

    val isEnableNewArchControl: Boolean
        get() = config.newArchControl

    val isEnableNewArchMonitor: Boolean
        get() = config.newArchMonitor

    val isEnableNewArchForTTNetCallback: Boolean
        get() = config.newArchForTTNetCallback

    val isEnableOldArchControl: Boolean
        get() = config.oldArchControl

    val isEnableOldArchMonitor: Boolean
        get() = config.oldArchMonitor
}
