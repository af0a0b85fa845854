/*
 * The outcome of native register and event calls. eventsSequences is mutable and stays null unless
 * it is set.
 */
package com.bytedance.pitaya.cep_engine

import com.bytedance.pitaya.cep_engine.port.CepKeeper
import org.json.JSONArray

data class CepResult(
    val success: Boolean,
    val bizName: String,
    val ruleName: String,
    val error: String,
    val warnings: String = "",
    var eventsSequences: JSONArray? = null
) : CepKeeper
