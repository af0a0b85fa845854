/*
 * Reads the hybrid monitor sampling rates from the settings store under pns_hybrid_monitor_sample.
 */
package com.bytedance.pumbaa.hybrid.monitor.impl

import com.bytedance.ies.abmock.SettingsManager
import com.bytedance.ies.abmock.annotations.Group
import com.bytedance.ies.abmock.annotations.Introduction
import com.bytedance.ies.abmock.annotations.Owner
import com.bytedance.ies.abmock.settings.SettingsKey
import com.bytedance.pumbaa.hybrid.monitor.api.PnsHybridMonitorSampleModel

@Introduction("hybrid monitor sampling control")
@Owner("dev.one,dev.two")
@SettingsKey("pns_hybrid_monitor_sample")
object PnsHybridMonitorSampleSettings {

    @JvmStatic
    fun getValue(): PnsHybridMonitorSampleModel {
        // When getValueSafely yields null, DEFAULT_GROUP is returned, so callers always get a
        // model whose rates are the model's constructor defaults.
        return SettingsManager.getInstance()
            .getValueSafely(PnsHybridMonitorSampleSettings::class.java)
            ?: DEFAULT_GROUP
    }

    @JvmField
    @Group(value = "", isDefault = true)
    val DEFAULT_GROUP = PnsHybridMonitorSampleModel()

}
