package com.bytedance.privacy.debug

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.bytedance.privacy.debug.ui.FloatWindow
import com.bytedance.ttnet.utils.RetrofitUtils

/**
 * Holder of the compliance debug tool: the host's debug config, the tool's preferences and the
 * float window. Which SDKs are available is found from their classes being present.
 */
object ComplianceDebugTool {
    private const val SP_NAME = "compliance_debug_tool"
    private const val FORCE_USE_BOOT_DOMAIN = "FORCE_USE_BOOT_DOMAIN"

    private var debugConfig: ComplianceDebugConfig? = null
    private var tncConfig: String? = null

    var sp: SharedPreferences? = null
        private set

    val sandboxSdkAvailable: Boolean by lazy { hasClass("com.bytedance.privacy.sandbox.SandboxManager") }
    val dispatchSdkAvailable: Boolean by lazy { hasClass("com.bytedance.privacy.dispatch.DispatchManager") }
    val regionSdkAvailable: Boolean by lazy { hasClass("com.bytedance.privacy.region.RegionManager") }
    val webviewInterceptSdkAvailable: Boolean by lazy { hasClass("com.bytedance.privacy.webview.intercept.WebInterceptManager") }

    /**
     * Called by the app's start on builds that are not out builds: keeps the config, routes
     * requests to the boot domains when the debug tool asked for it before its restart, and shows
     * the float window.
     */
    fun init(application: Application, config: ComplianceDebugConfig) {
        debugConfig = config
        sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        if (sp?.getBoolean(FORCE_USE_BOOT_DOMAIN, false) == true) {
            RetrofitUtils.addInterceptor(ForceUseBootInterceptor())
        }
        FloatWindow().initView(application)
    }

    fun getDebugConfig(): ComplianceDebugConfig? = debugConfig

    /** The TNC config (JSON) last received by the network stack, for ForceUseBootInterceptor. */
    fun getTncConfig(): String? = tncConfig

    fun onTncConfigUpdated(config: String?) {
        tncConfig = config
    }

    private fun hasClass(name: String): Boolean = try {
        Class.forName(name, false, ComplianceDebugTool::class.java.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
