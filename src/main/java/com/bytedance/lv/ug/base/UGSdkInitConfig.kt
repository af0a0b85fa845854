/*
 * Collects the SDK's startup settings through a chained builder and turns them into one immutable
 * config value. Each setter stores one value and returns the same builder. build() then checks
 * that the app id is not blank and that every required handler is set, throwing
 * IllegalArgumentException at the first gap. Only the error handler is optional: when none was
 * given, a UGDefaultErrorHandler is created and handed the finished config, so the config and that
 * handler refer to each other.
 */
package com.bytedance.lv.ug.base

/**
 * UgSDK初始化配置, 请合理设置参数
 */
data class UGSdkInitConfig(
    val isDebug: Boolean,
    val appContext: AppContext,
    val appId: String,
    val logHandler: ILogHandler,
    val errorHandler: UGErrorHandler,
    val eventHandler: IEventHandler,
    val monitorHandler: IMonitorHandler,
    val imageDownloadHandler: IImageDownloadHandler,
    val storageProvider: StorageProvider,
    val privacyContractHandler: IPrivacyContractHandler,
    val openSchemaHandler: IOpenSchemaHandler,
    val toastHandler: IToastHandler,
    val netWorkHandler: INetworkHandler,
) {
    /**
     * Holds draft values. The nullable fields start as null and appId starts as an empty string,
     * so a builder with nothing set fails build() at its very first check.
     */
    class Builder {
        private var isDebug = false
        private var appId = ""
        private var appContext: AppContext? = null
        private var logHandler: ILogHandler? = null
        private var errorHandler: UGErrorHandler? = null
        private var eventHandler: IEventHandler? = null
        private var monitorHandler: IMonitorHandler? = null
        private var imageDownloadHandler: IImageDownloadHandler? = null
        private var storageProvider: StorageProvider? = null
        private var privacyContractHandler: IPrivacyContractHandler? = null
        private var openSchemaHandler: IOpenSchemaHandler? = null
        private var toastHandler: IToastHandler? = null
        private var netWorkHandler: INetworkHandler? = null

        fun isDebug(isDebug: Boolean): Builder {
            this.isDebug = isDebug
            return this
        }

        fun setAppId(appId: String): Builder {
            this.appId = appId
            return this
        }

        fun setAppContext(context: AppContext): Builder {
            this.appContext = context
            return this
        }

        fun setEventHandle(eventHandler: IEventHandler): Builder {
            this.eventHandler = eventHandler
            return this
        }

        fun setLog(logHandler: ILogHandler): Builder {
            this.logHandler = logHandler
            return this
        }

        fun setMonitorHandler(monitorHandler: IMonitorHandler): Builder {
            this.monitorHandler = monitorHandler
            return this
        }

        fun setImageDownloadHandler(imageDownloadHandler: IImageDownloadHandler): Builder {
            this.imageDownloadHandler = imageDownloadHandler
            return this
        }

        fun setStorageProvider(storageProvider: StorageProvider): Builder {
            this.storageProvider = storageProvider
            return this
        }

        fun setPrivacyContractHandler(privacyContractHandler: IPrivacyContractHandler): Builder {
            this.privacyContractHandler = privacyContractHandler
            return this
        }

        fun setOpenSchemaHandler(openSchemaHandler: IOpenSchemaHandler): Builder {
            this.openSchemaHandler = openSchemaHandler
            return this
        }

        fun setToastHandler(toastHandler: IToastHandler): Builder {
            this.toastHandler = toastHandler
            return this
        }

        fun setNetWorkHandler(netWorkHandler: INetworkHandler): Builder {
            this.netWorkHandler = netWorkHandler
            return this
        }

        /**
         * Unlike the other setters this returns nothing, so it cannot sit inside a chain and must
         * be called as its own statement. Skipping it is allowed, because build() falls back to a
         * default handler.
         */
        fun onError(errorHandler: UGErrorHandler) {
            this.errorHandler = errorHandler
        }

        /**
         * The checks run in a fixed order and stop at the first missing value. For example, if
         * both logHandler and toastHandler are unset, only "logHandler is null" is thrown.
         */
        fun build(): UGSdkInitConfig {
            // isBlank also rejects whitespace, so an appId of "  " throws here even though it is
            // not empty.
            if (appId.isBlank()) {
                throw IllegalArgumentException("appId is null or blank")
            }
            if (eventHandler == null) {
                throw IllegalArgumentException("report is null")
            }
            if (logHandler == null) {
                throw IllegalArgumentException("logHandler is null")
            }
            if (appContext == null) {
                throw IllegalArgumentException("appContext config is null")
            }
            if (monitorHandler == null) {
                throw IllegalArgumentException("monitorHandler is null")
            }
            if (imageDownloadHandler == null) {
                throw IllegalArgumentException("imageDownloadHandler is null")
            }
            if (storageProvider == null) {
                throw IllegalArgumentException("storageProvider is null")
            }
            if (privacyContractHandler == null) {
                throw IllegalArgumentException("privacyContractHandler is null")
            }
            if (openSchemaHandler == null) {
                throw IllegalArgumentException("openSchemaHandler is null")
            }
            if(toastHandler == null){
                throw IllegalArgumentException("toastHandler is null")
            }
            if(netWorkHandler == null){
                throw IllegalArgumentException("netWorkHandler is null")
            }
            // Each !! follows a null check above, so these assertions cannot fire. errorHandler is
            // the only value without a check and is replaced by a new UGDefaultErrorHandler when
            // null.
            return UGSdkInitConfig(
                isDebug = isDebug,
                appId = appId,
                appContext = appContext!!,
                logHandler = logHandler!!,
                errorHandler = errorHandler ?: UGDefaultErrorHandler(),
                eventHandler = eventHandler!!,
                monitorHandler = monitorHandler!!,
                imageDownloadHandler = imageDownloadHandler!!,
                storageProvider = storageProvider!!,
                privacyContractHandler = privacyContractHandler!!,
                openSchemaHandler = openSchemaHandler!!,
                toastHandler = toastHandler!!,
                netWorkHandler = netWorkHandler!!,
            ).also { config ->
                // the default handler needs the finished config
                if (config.errorHandler is UGDefaultErrorHandler) {
                    // errorHandler is a val of the data class, so the is-check smart-casts it. A
                    // handler supplied through onError is never given the config.
                    config.errorHandler.setInitConfig(config)
                }
            }
        }
    }

}
