/*
 * Holds overwrite and realTimeProcess flags for a rule as plain immutable values.
 */
package com.bytedance.pitaya.cep_engine

data class CepRuleConfig(
    //是否覆写
    val overwrite: Boolean,
    //realTimeProcess为true的时候，不进行事件缓存
    val realTimeProcess: Boolean
)
