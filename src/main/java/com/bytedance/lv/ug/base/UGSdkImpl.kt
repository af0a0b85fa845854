/*
 * Process-wide SDK entry point that holds the init config and the current Application. It hands
 * lifecycle and app-status registration to ActivityStackManager. getApp throws unless init or
 * updateApplicationContext has run first.
 */
package com.bytedance.lv.ug.base

import android.app.Application

import com.bytedance.lv.ug.base.lifecycle.ActivityStackManager
import com.bytedance.lv.ug.base.lifecycle.OnAppStatusListener

object UGSdkImpl : UGSdkInterface {

    const val TAG: String = "UGSdkImpl"
    /**
     * Set by init and replaced by updateApplicationContext, so a later init call overwrites an
     * earlier update.
     */
    private var application: Application? = null

    internal var config: UGSdkInitConfig? = null

    fun getConfig(): UGSdkInitConfig? {
        return config
    }

    /**
     * 初始化应用
     */
    override fun init(config: UGSdkInitConfig) {
        this.config = config
        this.application = config.appContext.app
    }

    /**
     * 注册App的生命周期监听
     */
    override fun registerAppLifecycle(app: Application) {
        ActivityStackManager.registerAppLifecycle(app)
    }

    /**
     * 刷新正确的Application Context
     */
    override fun updateApplicationContext(app: Application) {
        this.application = app
    }

    /**
     * 获取ApplicationContext
     *
     * @return application
     */
    override fun getApp(): Application {
        // Returns the stored Application, falls back to the config's app, and otherwise throws.
        // For example, calling init(config) and then updateApplicationContext(other) makes this
        // return other.
        return application
            ?: config?.appContext?.app
            ?: throw IllegalArgumentException("please call UGSdkImpl init ")
    }

    override fun registerAppStatusListener(appStatusListener: OnAppStatusListener?) {
        // A null listener is ignored and nothing is registered.
        appStatusListener?.let { ActivityStackManager.registerAppStatusListener(it) }
    }
}
