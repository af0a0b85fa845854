/*
 * Base ConfigProvider with permissive defaults: no allow or block lists; logging, activation, name
 * list and validation switched on; every biz and trigger id enabled; capacity 100 and tc 1.
 * Subclasses still supply the strategy config, the const pool config and the context.
 */
package com.bytedance.pns.engine

abstract class SimpleConfigProvider : ConfigProvider {
    override fun getStrategyAllowList(): List<String>? {
        return null
    }

    override fun getStrategyBlockList(): List<String>? {
        return null
    }

    override fun enableLog(): Boolean {
        return true
    }

    override fun enableActivate(): Boolean {
        return true
    }

    override fun enableNameListAbility(): Boolean {
        return true
    }

    override fun enableValidateAbility(): Boolean {
        return true
    }

    override fun bizEnable(triggerBiz: String): Boolean {
        return true
    }

    override fun triggerIdEnable(triggerId: String): Boolean {
        return true
    }

    override fun capacity(): Long {
        return 100
    }

    override fun tc(): Int {
        return 1
    }
}
