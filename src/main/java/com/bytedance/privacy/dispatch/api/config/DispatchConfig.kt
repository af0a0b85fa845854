/*
 * Holds the settings the dispatch SDK is set up with. The constructor is private, so callers fill
 * a Builder and call build(), which checks the required values and then copies every field across.
 * On a config returned by build(), every lateinit property is set. Only dialog may stay null.
 */
package com.bytedance.privacy.dispatch.api.config

import com.bytedance.privacy.basics.ILogInject
import com.bytedance.privacy.basics.IReportInject
import com.bytedance.privacy.basics.ISlardarInject
import com.bytedance.privacy.dispatch.api.settings.DispatchSettingsModel

class DispatchConfig private constructor() {
    var appId: Int = 0
    var channel: String = ""
    var isOutBuild: Boolean = false
    var isROWOriginalFinalHostEquals: Boolean = false
    lateinit var report: IReportInject
    lateinit var slardar: ISlardarInject
    lateinit var log: ILogInject
    var dialog: IDialog? = null
    lateinit var dispatchSettingsModel: DispatchSettingsModel

    class Builder {
        private var appId: Int = 0
        private var channel: String = ""
        private var isOutBuild: Boolean = false
        private var isROWOriginalFinalHostEquals :Boolean = false
        /**
         * These lateinit fields have no default, so reading one before its setter runs throws
         * UninitializedPropertyAccessException, which build() relies on.
         */
        private lateinit var reportInject: IReportInject
        private lateinit var slardarInject: ISlardarInject
        private lateinit var logInject: ILogInject
        /**
         * dialog is the only optional collaborator: it stays null unless setDialog is called, and
         * build() never checks it.
         */
        private var dialog: IDialog? = null
        private lateinit var dispatchSettingsModel: DispatchSettingsModel

        /**
         * Each setter returns the Builder through apply, so calls can be chained before build().
         */
        fun setAppId(appId: Int) = apply { this.appId = appId }

        fun setChannel(channel: String) = apply { this.channel = channel }

        fun setOutBuild(isOutBuild: Boolean) = apply { this.isOutBuild = isOutBuild }

        fun setROWOriginalFinalHostEquals(isROWOriginalFinalHostEquals: Boolean) = apply { this.isROWOriginalFinalHostEquals = isROWOriginalFinalHostEquals }

        fun setReportInject(reportInject: IReportInject) = apply { this.reportInject = reportInject }

        fun setLogInject(logInject: ILogInject) = apply { this.logInject = logInject }

        fun setSlardarInject(slardarInject: ISlardarInject) = apply { this.slardarInject = slardarInject }

        fun setDialog(dialog: IDialog) = apply { this.dialog = dialog }

        fun setDispatchSettingsModel(dispatchSettingsModel: DispatchSettingsModel) = apply { this.dispatchSettingsModel = dispatchSettingsModel }

        fun build(): DispatchConfig {
            // 0 is the unset default, so a Builder that never called setAppId, or was given 0,
            // throws here.
            if (appId == 0) {
                throw IllegalStateException("AppId must be specified.")
            }
            // Only the exact empty string is rejected; a blank channel such as " " passes.
            if (channel == "") {
                throw IllegalStateException("Channel must be specified.")
            }
            // Reading each required lateinit property fails fast if it was never set
            reportInject
            logInject
            slardarInject
            dispatchSettingsModel
            // The new config is created only after every check has passed, so a half-filled
            // DispatchConfig is never returned.
            val config = DispatchConfig()
            config.appId = appId
            config.channel = channel
            config.isOutBuild = isOutBuild
            config.isROWOriginalFinalHostEquals = isROWOriginalFinalHostEquals
            config.report = reportInject
            config.slardar = slardarInject
            config.log = logInject
            config.dialog = dialog
            config.dispatchSettingsModel = dispatchSettingsModel
            return config
        }
    }
}
