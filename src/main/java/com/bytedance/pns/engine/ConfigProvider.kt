/*
 * Supplies the strategy config, allow and block lists, const pool settings, context and feature
 * switches that RuleEngineService reads on activation and on each validate call.
 */
package com.bytedance.pns.engine

import android.content.Context

interface ConfigProvider {
    fun getStrategyConfig(): String?
    fun getStrategyAllowList(): List<String>?
    fun getStrategyBlockList(): List<String>?
    fun getConstPoolConfig(): ConstPoolConfig?
    fun getContext(): Context?
    fun enableLog(): Boolean
    fun enableActivate(): Boolean
    fun enableNameListAbility(): Boolean
    fun enableValidateAbility(): Boolean
    fun bizEnable(triggerBiz: String): Boolean
    fun triggerIdEnable(triggerId: String): Boolean
    fun capacity(): Long
    fun tc(): Int
}
