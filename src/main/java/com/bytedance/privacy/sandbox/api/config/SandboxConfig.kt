/*
 * Carries the sandbox's runtime settings and injected services, which are assembled through the
 * nested Builder. Callers call the Builder setters in any order and then call build(). build()
 * checks the required values and copies them into a new SandboxConfig, and a missing value stops
 * construction with an exception. The lateinit members are only guaranteed to be set on instances
 * returned by build(). Reading one on an instance made with the bare constructor throws
 * UninitializedPropertyAccessException.
 */
package com.bytedance.privacy.sandbox.api.config

import android.app.Application
import com.bytedance.privacy.basics.ILogInject
import com.bytedance.privacy.basics.IReportInject
import com.bytedance.privacy.basics.ISlardarInject
import com.bytedance.privacy.basics.IUserIdGetter

class SandboxConfig {

    /**
     * build() fills these four from reportInject, logInject, slardarInject and
     * sandboxSettingsModel, and it throws if any of them is unset. A config returned by build()
     * therefore has all four set.
     */
    lateinit var log: ILogInject
    lateinit var report: IReportInject
    lateinit var slardar: ISlardarInject
    lateinit var sandboxSettingsModel: SandboxSettingsModel

    /**
     * deviceId is kept as a function rather than a string, so the id is produced each time it is
     * invoked, not fixed at build time.
     */
    lateinit var userIdGetter: IUserIdGetter
    lateinit var deviceId: () -> String

    /**
     * The type is nullable, but build() rejects a null application, so configs from the builder
     * always hold one.
     */
    var application: Application? = null
    var channel: String = ""
    var appId: Int = 0
    /**
     * These two flags stay false unless the builder setters change them, and build() accepts
     * either value.
     */
    var isOutBuild = false
    var updateSchemaImmediately = false

    /**
     * Each setter stores one value and returns the same builder so calls can be chained. No value
     * is checked until build().
     */
    class Builder {

        /**
         * Zero doubles as the unset marker here: build() rejects appId 0, so a usable id must be
         * nonzero.
         */
        private var appId: Int = 0
        private var userIdGetter: IUserIdGetter? = null
        private var deviceId: (() -> String)? = null
        private var application: Application? = null
        private var channel: String = ""
        private var isOutBuild = false
        private var reportInject: IReportInject? = null
        private var logInject: ILogInject? = null
        private var slardarInject: ISlardarInject? = null
        private var sandboxSettingsModel: SandboxSettingsModel? = null
        private var updateSchemaImmediately: Boolean = false

        fun setAppId(appId: Int): Builder {
            this.appId = appId
            return this
        }

        fun setUserIdGetter(userIdGetter: IUserIdGetter): Builder {
            this.userIdGetter = userIdGetter
            return this
        }

        fun setDeviceId(deviceId: () -> String): Builder {
            this.deviceId = deviceId
            return this
        }

        fun setApplication(application: Application): Builder {
            this.application = application
            return this
        }

        fun setChannel(channel: String): Builder {
            this.channel = channel
            return this
        }

        fun setOutBuild(outBuild: Boolean): Builder {
            this.isOutBuild = outBuild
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

        fun setSlardarInject(slardarInject: ISlardarInject): Builder {
            this.slardarInject = slardarInject
            return this
        }

        fun setSandboxSettingsModel(model: SandboxSettingsModel): Builder {
            this.sandboxSettingsModel = model
            return this
        }

        fun setUpdateSchemaImmediately(immediately: Boolean): Builder {
            this.updateSchemaImmediately = immediately
            return this
        }

        /**
         * The checks run in a fixed order: appId, channel, application, deviceId, userIdGetter,
         * report, log, slardar, then the settings model. Only the first missing value is reported.
         * For example, with appId 0 and an empty channel, the exception names appId.
         */
        fun build(): SandboxConfig {
            //校验必须传的参数
            if (appId == 0) {
                throw IllegalStateException("appId must be passed in!")
            }

            // An empty string, which is the builder's default, counts as a channel that was not
            // passed in.
            if (channel.isEmpty()) {
                throw IllegalStateException("channel must be passed in!")
            }

            if (application == null) {
                throw IllegalStateException("application must be passed in!")
            }

            // The remaining six required values throw UninitializedPropertyAccessException inside
            // apply, mirroring a read of an unset lateinit property. The three checks above throw
            // IllegalStateException instead. Because a throw leaves apply early, the half-filled
            // instance is never returned.
            return SandboxConfig().apply {
                this.appId = this@Builder.appId
                this.deviceId = this@Builder.deviceId
                    ?: throw UninitializedPropertyAccessException(
                        "lateinit property deviceId has not been initialized"
                    )
                this.userIdGetter = this@Builder.userIdGetter
                    ?: throw UninitializedPropertyAccessException(
                        "lateinit property userIdGetter has not been initialized"
                    )
                this.application = this@Builder.application
                this.channel = this@Builder.channel
                this.isOutBuild = this@Builder.isOutBuild
                this.report =
                    this@Builder.reportInject
                        ?: throw UninitializedPropertyAccessException("lateinit property reportInject has not been initialized")
                this.log =
                    this@Builder.logInject
                        ?: throw UninitializedPropertyAccessException("lateinit property logInject has not been initialized")
                this.slardar =
                    this@Builder.slardarInject
                        ?: throw UninitializedPropertyAccessException("lateinit property slardarInject has not been initialized")
                this.sandboxSettingsModel =
                    this@Builder.sandboxSettingsModel
                        ?: throw UninitializedPropertyAccessException("lateinit property sandboxSettingsModel has not been initialized")
                this.updateSchemaImmediately = this@Builder.updateSchemaImmediately
            }
        }

    }

}
