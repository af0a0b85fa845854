/*
 * Sets up app-to-app control from the sandbox config. init reads the app-to-app model and lets
 * isInitEnable set the monitor and intercept flags. Only when one of them is on does it configure
 * the pumbaa App2AppManager and start the monitor, the interceptor, or both.
 */
package com.bytedance.privacy.sandbox.channel.app2app

import com.bytedance.privacy.sandbox.api.channel.app2app.App2AppModel
import com.bytedance.privacy.sandbox.api.channel.app2app.IApp2AppManager
import com.bytedance.privacy.sandbox.api.config.SandboxConfig
import com.bytedance.privacy.sandbox.api.config.SandboxModel

class App2AppManager : IApp2AppManager {

    private val TAG = "Sandbox_LOG-App2AppManager"

    private var app2AppModel: App2AppModel? = null

    private var enableMonitor: Boolean = false
    private var enableIntercept: Boolean = false

    private var config: SandboxConfig? = null

    private var app2AppMonitor: App2AppMonitor? = null

    override fun get() {
        TODO("Not yet implemented")
    }

    /**
     * config and app2AppModel must be stored before isInitEnable runs, because it reads both and
     * sets the flags checked below.
     */
    override fun init(config: SandboxConfig) {
        this.config = config

        val model: SandboxModel = config.sandboxSettingsModel.sandboxModelConfig() as SandboxModel
        this.app2AppModel = model.app2AppModel

        if (!isInitEnable()) {
            config.log.e(TAG, "App2AppManager not init, isInitEnable = ${isInitEnable()}")
            return
        }
        config.log.d(TAG, "App2AppManager has initialized")
        val application = config.application

        // Requires a non-null application; these pumbaa settings are applied the same way
        // whichever flag is on.
        com.bytedance.pumbaa.app2app.App2AppManager.init(application!!)
        com.bytedance.pumbaa.app2app.App2AppManager.setEnable(true)
        com.bytedance.pumbaa.app2app.App2AppManager.setEnableSelfPackageFilter(true)
        com.bytedance.pumbaa.app2app.App2AppManager.setEnableUploadValue(false)
        com.bytedance.pumbaa.app2app.App2AppManager.setEnableAsyncUpload(false)

        if (enableMonitor) {
            app2AppMonitor = App2AppMonitor().apply { init(app2AppModel) }
        }

        if (enableIntercept) {
            App2AppInterceptor.register()
        }
    }

    /**
     * Recomputes both flags on every call as a side effect, and a missing model or switch counts
     * as off; e.g. monitor off with sandboxAppAppEnable on returns true and starts only the
     * interceptor.
     */
    override fun isInitEnable(): Boolean {
        enableMonitor = app2AppModel?.enableMonitor ?: false
        enableIntercept =
            config?.sandboxSettingsModel?.sandboxChannelSwitchConfig?.invoke()?.sandboxAppAppEnable ?: false
        return enableMonitor || enableIntercept
    }
}
