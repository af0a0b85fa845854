package com.bytedance.pumbaa.ruler.adapter.api

/**
 * What the host tells the rule engine: its cold boot window and the name of its rule file.
 */
interface IRuleEngineProxy {
    fun getColdBootStart(): Long
    fun getColdBootEnd(): Long
    fun getConfigFileName(): String
}
