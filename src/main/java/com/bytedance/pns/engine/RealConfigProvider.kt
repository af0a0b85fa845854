package com.bytedance.pns.engine

import android.content.Context

/**
 * The provider the engine runs on: every answer comes from the wrapped provider, read on each call;
 * subclasses replace single answers (the strategy, the const pool).
 */
open class RealConfigProvider(private val provider: ConfigProvider) : ConfigProvider {
    override fun getStrategyConfig(): String? = provider.getStrategyConfig()
    override fun getStrategyAllowList(): List<String>? = provider.getStrategyAllowList()
    override fun getStrategyBlockList(): List<String>? = provider.getStrategyBlockList()
    override fun getConstPoolConfig(): ConstPoolConfig? = provider.getConstPoolConfig()
    override fun getContext(): Context? = provider.getContext()
    override fun enableLog(): Boolean = provider.enableLog()
    override fun enableActivate(): Boolean = provider.enableActivate()
    override fun enableNameListAbility(): Boolean = provider.enableNameListAbility()
    override fun enableValidateAbility(): Boolean = provider.enableValidateAbility()
    override fun bizEnable(triggerBiz: String): Boolean = provider.bizEnable(triggerBiz)
    override fun triggerIdEnable(triggerId: String): Boolean = provider.triggerIdEnable(triggerId)
    override fun capacity(): Long = provider.capacity()
    override fun tc(): Int = provider.tc()
}
