/*
 * Holds the region SDK's settings. The Builder gathers values in its own private fields, and
 * build() validates them before copying them onto a new instance.
 */
package com.bytedance.privacy.region.api

import com.bytedance.privacy.basics.ILogInject
import com.bytedance.privacy.basics.IReportInject

/**
 * Built only through its Builder: appId and channel must be set and the injections present.
 * regionProvider may stay null here; RegionManager.initRegion requires it.
 */
class RegionConfig private constructor() {
    /**
     * Zero stands for unset, which build() rejects.
     */
    var appId: Int = 0
    var channel: String = ""
    var isOutBuild: Boolean = false
    /**
     * Reading either lateinit field before it is assigned throws; build() always assigns both.
     */
    lateinit var report: IReportInject
    lateinit var log: ILogInject
    var regionProvider: IRegionProvider? = null

    override fun toString(): String {
        return "RegionConfig(appId=$appId, channel=$channel, isOutBuild=$isOutBuild, regionProvider=$regionProvider)"
    }

    class Builder {
        private var appId: Int = 0
        private var channel: String = ""
        private var isOutBuild: Boolean = false
        private lateinit var reportInject: IReportInject
        private lateinit var logInject: ILogInject
        private var regionProvider: IRegionProvider? = null

        /**
         * Each setter returns the Builder through apply, so calls can be chained.
         */
        fun setAppId(appId: Int) = apply { this.appId = appId }

        fun setChannel(channel: String) = apply { this.channel = channel }

        fun setOutBuild(isOutBuild: Boolean) = apply { this.isOutBuild = isOutBuild }

        fun setReportInject(reportInject: IReportInject) = apply { this.reportInject = reportInject }

        fun setLogInject(logInject: ILogInject) = apply { this.logInject = logInject }

        fun setRegionProvider(regionProvider: IRegionProvider) = apply { this.regionProvider = regionProvider }

        fun build(): RegionConfig {
            if (appId == 0) {
                throw IllegalStateException("AppId must be specified.")
            }
            // Only the exact empty string fails; a blank value such as " " passes.
            if (channel == "") {
                throw IllegalStateException("Channel must be specified.")
            }
            // Reading an unassigned lateinit property throws UninitializedPropertyAccessException,
            // so a missing setReportInject or setLogInject fails here, after the appId and channel
            // checks.
            reportInject
            logInject
            val config = RegionConfig()
            config.appId = appId
            config.channel = channel
            config.isOutBuild = isOutBuild
            config.report = reportInject
            config.log = logInject
            config.regionProvider = regionProvider
            return config
        }
    }
}
