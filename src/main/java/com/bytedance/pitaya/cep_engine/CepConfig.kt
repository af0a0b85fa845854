/*
 * Holds two rule-registration flags and turns them into JSON. Callers set flags on Builder and
 * call build(). The manager then sends the toDict() output as options to its native register
 * calls.
 */
package com.bytedance.pitaya.cep_engine

import org.json.JSONObject

/**
 * 注册规则配置
 */
class CepConfig private constructor(builder: Builder) {
    private val realTimeProcess: Boolean = builder.realTimeProcess

    /**
     * debug 为 true 时，进行详细的 trace打印
     */
    private val debug: Boolean = builder.debug

    /**
     * Both keys are always written. A flag the builder never set is written as false.
     */
    fun toDict(): JSONObject {
        return JSONObject().apply {
            put("realTimeProcess", realTimeProcess)
            put("debug", debug)
        }
    }

    class Builder {
        var realTimeProcess = false
        var debug = false

        /**
         * 不缓存事件
         */
        fun realTimeProcess(realTimeProcess: Boolean): Builder {
            this.realTimeProcess = realTimeProcess
            return this
        }

        /**
         * debug为true时，支持详细trace
         */
        fun debug(debug: Boolean): Builder {
            this.debug = debug
            return this
        }

        fun build(): CepConfig {
            return CepConfig(this)
        }
    }
}
