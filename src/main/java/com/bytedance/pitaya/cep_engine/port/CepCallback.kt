package com.bytedance.pitaya.cep_engine.port

import com.bytedance.pitaya.cep_engine.CepResult

/**
 * Registered for one rule of a biz; the engine calls it each time the rule's event sequence
 * is matched, with the matched events in [CepResult.eventsSequences].
 */
interface CepCallback : CepKeeper {
    fun onCallback(result: CepResult)
}
