package com.bytedance.pitaya.cep_engine.port

/**
 * Marks the types that the native engine reaches by name (results, callbacks, functions), so
 * that their names and members must stay as they are.
 */
interface CepKeeper
