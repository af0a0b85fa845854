package com.bytedance.pitaya.cep_engine.port

import org.json.JSONArray

/**
 * A host function that a rule may call by name; it gets the call's arguments and returns its value.
 */
interface CepFunction : CepKeeper {
    fun call(args: JSONArray): Any?
}
