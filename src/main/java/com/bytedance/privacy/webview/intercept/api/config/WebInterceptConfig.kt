/*
 * Holds the SDK's settings, which can only be made through the nested Builder; build() checks the
 * required app id and channel, then copies every builder value into a fresh instance.
 */
package com.bytedance.privacy.webview.intercept.api.config

import com.bytedance.privacy.basics.ILogInject
import com.bytedance.privacy.basics.IReportInject
import com.bytedance.privacy.webview.intercept.api.settings.WebInterceptSettingsModel

/**
 * The private constructor forces creation through Builder, whose build() sets all three lateinit
 * fields before the object is returned.
 */
class WebInterceptConfig private constructor() {

    lateinit var log: ILogInject
    lateinit var report: IReportInject

    var appId = 0
    var channel = ""

    var isOutBuild = false

    lateinit var webInterceptSettingsModel: WebInterceptSettingsModel

    class Builder {
        /**
         * Zero and an empty channel mean not set, and build() throws IllegalStateException for
         * either; for example, a builder that never had setAppId called fails with "AppId must be
         * specified."
         */
        private var appId = 0
        private var channel = ""
        private var isOutBuild = false
        /**
         * These three have no default, so if a setter is skipped, reading the field in build()
         * throws UninitializedPropertyAccessException once the appId and channel checks pass.
         */
        private lateinit var reportInject: IReportInject
        private lateinit var logInject: ILogInject
        private lateinit var webInterceptSettingsModel: WebInterceptSettingsModel

        fun setAppId(appId: Int): Builder {
            this.appId = appId
            return this
        }

        fun setChannel(channel: String): Builder {
            this.channel = channel
            return this
        }

        fun setOutBuild(outBuild: Boolean): Builder {
            isOutBuild = outBuild
            return this
        }

        fun setReportInject(reportInject: IReportInject): Builder {
            this.reportInject = reportInject
            return this
        }

        fun setLogInject(logInject: ILogInject): Builder {
            this.logInject = logInject
            return this
        }

        fun setWebInterceptSettingsModel(webInterceptSettingsModel: WebInterceptSettingsModel): Builder {
            this.webInterceptSettingsModel = webInterceptSettingsModel
            return this
        }

        fun build(): WebInterceptConfig {
            check(appId != 0) { "AppId must be specified." }
            check(channel != "") { "Channel must be specified." }
            // Each build() call returns a new instance, so changing the builder afterwards does
            // not affect configs that were already built.
            val webInterceptConfig = WebInterceptConfig()
            webInterceptConfig.appId = appId
            webInterceptConfig.channel = channel
            webInterceptConfig.isOutBuild = isOutBuild
            webInterceptConfig.report = reportInject
            webInterceptConfig.log = logInject
            webInterceptConfig.webInterceptSettingsModel = webInterceptSettingsModel
            return webInterceptConfig
        }
    }
}
