/*
 * Supplies the sandbox configuration as a singleton ISandboxDebugConfig service, with logging and
 * collection always enabled.
 */
package com.bytedance.privacy.debug.sandbox

import com.bytedance.privacy.debug.ComplianceDebugTool
import com.jalnemex.debug.APPInfo
import com.jalnemex.debug.DfidBlockConfig
import com.jalnemex.debug.ISandboxDebugConfig
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import ttp.orbu.sdk.Channel

@ServiceImpl(
    service = [ISandboxDebugConfig::class],
    singleton = true
)
class SandboxDebugConfig: ISandboxDebugConfig {
    override fun enableLog(): Boolean = true

    override fun enableCollect(): Boolean = true

    override fun deviceID(): String {
        // Read on every call, so a config set later is picked up; without a config the id is
        // empty.
        return ComplianceDebugTool.getDebugConfig()?.deviceId?.invoke() ?: ""
    }

    override fun appInfo(): APPInfo {
        return ComplianceDebugTool.getDebugConfig()?.appInfo?.invoke()
            ?: APPInfo("", "", "-1", "", false)
    }

    override fun alertDialogConfig(): Map<String, String>? = null

    override fun dfidBlockConfig(): DfidBlockConfig? = null

    /**
     * Collection covers five channels, passed by their string names.
     */
    override fun collectChannels(): List<String> {
        return listOf(
            Channel.SYSTEM_API.toString(),
            Channel.NETWORK.toString(),
            Channel.APP_TO_APP.toString(),
            Channel.SDK.toString(),
            Channel.WEB_ROUTER.toString()
        )
    }
}
