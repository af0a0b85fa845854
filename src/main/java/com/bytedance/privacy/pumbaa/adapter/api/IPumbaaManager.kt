/*
 * Extends ISdkManager with setup hooks whose bodies are empty by default, so implementers override
 * only the ones they need.
 */
package com.bytedance.privacy.pumbaa.adapter.api

import com.bytedance.privacy.basics.ISdkInitObserver
import com.bytedance.privacy.basics.ISdkManager

/**
 * 应用隐私合规框架管理者接口
 */
interface IPumbaaManager : ISdkManager {

    /**
     * 初始化
     */
    fun initPumbaa() {}

    /**
     * 在TTNet初始化前预加载配置
     */
    fun preInitBeforeTTNet(config: PumbaaConfig) {}

    /**
     * The default does nothing, so registering an observer has an effect only in an override.
     */
    fun addNetworkInitObserver(observer: ISdkInitObserver) {}

    fun removeNetworkInitObserver(observer: ISdkInitObserver) {}
}
