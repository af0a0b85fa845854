/*
 * Exposes the sandbox aspect config read from the pumbaa_sandbox_aspect_config settings key, with
 * a default instance as the fallback.
 */
package com.bytedance.pumbaa.settings.impl

import com.bytedance.ies.abmock.annotations.Group
import com.bytedance.ies.abmock.annotations.Owner
import com.bytedance.ies.abmock.annotations.Title
import com.bytedance.ies.abmock.settings.SettingsKey
import com.bytedance.pumbaa.base.settings.SettingsGetter

@Owner("dev.gamma")
@Title(english = "pumbaa_sandbox_aspect_config", value = "pumbaa_sandbox_aspect_config")
@SettingsKey("pumbaa_sandbox_aspect_config")
object PumbaaSandboxSettings {

    /**
     * Marked as the default group and handed to SettingsGetter as the fallback value.
     */
    @Group(isDefault = true)
    val DEFAULT = SandboxAspectConfig()

    /**
     * The sandbox aspect settings, or the defaults while none arrived.
     */
    @JvmStatic
    val config: SandboxAspectConfig
        get() = SettingsGetter.getValue("pumbaa_sandbox_aspect_config", SandboxAspectConfig::class.java, DEFAULT)
}
