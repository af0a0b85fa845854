/*
 * Declares the monitoring service contract. Callers can report events, optionally after a delay,
 * and attach consumers and event handlers. They can also switch custom parameter checkers, mark
 * camera and microphone use, read per-API control config and record region events. Configuration
 * and initialisation come through the inherited generic common-service contract.
 */
package com.bytedance.pumbaa.monitor.adapter.api

import android.content.Context

import com.bytedance.helios.api.HeliosEnv
import com.bytedance.helios.api.config.ApiControlConfig
import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.consumer.Consumer
import com.bytedance.helios.api.consumer.Event
import com.bytedance.helios.api.consumer.EventHandler
import com.bytedance.helios.api.rule.ParameterChecker
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.ICommonService
import com.bytedance.pumbaa.base.IInitCallback

/**
 * The settings type argument is a function returning a nullable SettingsModel, so settings are
 * fetched on demand and may be absent rather than handed over as a fixed value.
 */
interface IMonitorService : ICommonService<CommonProxy, () -> SettingsModel?, IInitCallback> {

    // 延迟上报事件
    fun reportDelayed(event: Event, delayedMills: Long = 0)

    // 增加consumer
    fun addConsumer(consumer: Consumer)

    // 注册事件处理handler
    fun registerEventHandler(handler: EventHandler)
    // 取消注册事件处理handler
    fun unregisterEventHandler(handler: EventHandler)

    // 切换callback
    @Deprecated("please use registerEventHandler or unregisterEventHandler")
    fun switchCallback(type: Int, callback: HeliosEnv.Callback?, enabled: Boolean)

    // 切换自定义参数检测器
    fun switchCustomParameterChecker(parameterChecker: ParameterChecker, enabled: Boolean)

    // 是否开启
    fun isHeliosEnabled(): Boolean

    // 标记摄像头状态
    fun markCameraStatus(caseId: String, description: String, active: Boolean)

    // 标记麦克风状态
    fun markMicrophoneStatus(caseId: String, description: String, active: Boolean)

    // 获取API控制配置
    fun getApiControlConfig(id: Int): ApiControlConfig?

    // 记录地区事件
    fun recordRegionEvent(params:Map<String,Any?>)

    /**
     * The Throws annotation makes ClassNotFoundException a checked exception for Java callers, who
     * must catch or declare it.
     */
    @Throws(ClassNotFoundException::class)
    fun openDebugToolActivity(context: Context)
}
