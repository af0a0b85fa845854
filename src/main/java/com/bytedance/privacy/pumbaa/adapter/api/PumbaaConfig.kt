/*
 * Holds the settings handed to the privacy framework, put together through the nested fluent
 * Builder. Each setter stores one value and returns the same Builder, so calls can be chained in
 * any order. build() checks the required values, copies every field onto a new PumbaaConfig and
 * returns it. appId, appVersion and the lateinit values (application, deviceId, userIdGetter,
 * logInject, pumbaaSettingsModel) must be set before build(), or it throws.
 */
package com.bytedance.privacy.pumbaa.adapter.api

import android.app.Application
import com.bytedance.privacy.basics.ILogInject
import com.bytedance.privacy.basics.IUserIdGetter
import com.bytedance.privacy.pumbaa.adapter.api.settings.PumbaaSettingsModel

class PumbaaConfig {
    /**
     * Zero counts as unset, since Builder.build() rejects an appId of 0.
     */
    var appId: Int = 0

    /**
     * Held as a function, so callers get the device id by invoking it; it is not captured as a
     * fixed string at build time.
     */
    lateinit var deviceId: () -> String
    lateinit var userIdGetter: IUserIdGetter
    lateinit var application: Application

    var channel: String = ""
    var appVersionCode: Long = 0
    var appVersion = ""
    var releaseBuild = ""
    var isFirstLaunch = false
    lateinit var log: ILogInject
    var isOutBuild = false

    /**
     * Both default to a lambda returning false, so a config built without these setters reports no
     * consent and no login.
     */
    var isUserConsent: () -> Boolean = { false }
    var isUserLogin: () -> Boolean = { false }

    /**
     * TTPumbaa 配置相关数据
     */
    lateinit var pumbaaSettingsModel: PumbaaSettingsModel

    /**
     * The Builder keeps private copies of the config fields. It can be reused, because build()
     * copies the values into a new PumbaaConfig on every call and resets nothing.
     */
    class Builder {
        private var appId: Int = 0
        private var isFirstLaunch: Boolean = false
        private var isOutBuild: Boolean = false

        private lateinit var deviceId: () -> String
        private lateinit var userIdGetter: IUserIdGetter
        private lateinit var application: Application
        private var channel: String = ""
        private var appVersionCode: Long = 0
        private var appVersion = ""
        private var releaseBuild = ""

        private var isUserConsent: () -> Boolean = { false }
        private var isUserLogin: () -> Boolean = { false }


        private lateinit var logInject: ILogInject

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

        fun setOutBuild(isOutBuild: Boolean): Builder {
            this.isOutBuild = isOutBuild
            return this
        }

        fun setLogInject(logInject: ILogInject): Builder {
            this.logInject = logInject
            return this
        }

        /**
         * This field sits apart from the others but is still required. build() reads it, so
         * leaving it unset makes build() throw UninitializedPropertyAccessException.
         */
        private lateinit var pumbaaSettingsModel: PumbaaSettingsModel

        fun setPumbaaSettingsModel(model: PumbaaSettingsModel): Builder {
            this.pumbaaSettingsModel = model
            return this
        }

        fun setChannel(channel: String): Builder {
            this.channel = channel
            return this
        }

        fun setAppVersionCode(appVersionCode: Long): Builder {
            this.appVersionCode = appVersionCode
            return this
        }

        fun setAppVersion(appVersion: String): Builder {
            this.appVersion = appVersion
            return this
        }

        fun setReleaseBuild(releaseBuild: String): Builder {
            this.releaseBuild = releaseBuild
            return this
        }

        fun setIsFirstLaunch(isFirstLaunch: Boolean): Builder {
            this.isFirstLaunch = isFirstLaunch
            return this
        }

        fun setIsUserConsent(isUserConsent: () -> Boolean): Builder {
            this.isUserConsent = isUserConsent
            return this
        }

        fun setIsUserLogin(isUserLogin: () -> Boolean): Builder {
            this.isUserLogin = isUserLogin
            return this
        }

        /**
         * Checks run in the order appId, application, deviceId, userIdGetter, appVersion, so the
         * first missing value decides which exception is thrown. For example, an appId of 0 throws
         * IllegalStateException before anything else is checked.
         */
        fun build(): PumbaaConfig {
            if (appId == 0) {
                throw IllegalStateException("appId must be passed in!")
            }

            // Reading the lateinit property fails early when it was never set
            application

            if (deviceId == null) {
                throw IllegalStateException("deviceId must be passed in!")
            }

            // Reading the lateinit property fails early when it was never set
            userIdGetter

            // Among the string fields only appVersion is required; channel and releaseBuild may
            // stay empty.
            if (appVersion.isEmpty()) {
                throw IllegalStateException("appVersion must be passed in!")
            }

            // Fields never set on the Builder keep its defaults, for example appVersionCode 0 and
            // isFirstLaunch false.
            return PumbaaConfig().also {
                it.appId = appId
                it.application = application
                it.isOutBuild = isOutBuild

                it.deviceId = deviceId
                it.userIdGetter = userIdGetter
                // logInject has no explicit check, so if it was never set this read throws
                // UninitializedPropertyAccessException.
                it.log = logInject

                it.channel = channel
                it.appVersionCode = appVersionCode
                it.appVersion = appVersion
                it.releaseBuild = releaseBuild
                it.isFirstLaunch = isFirstLaunch

                it.isUserConsent = isUserConsent
                it.isUserLogin = isUserLogin
                it.pumbaaSettingsModel = pumbaaSettingsModel
            }
        }
    }
}
