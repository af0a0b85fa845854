package com.bytedance.pitaya.cep_engine

/**
 * An optional part of the engine shipped in its own artifact; the manager creates its loader by
 * name and calls [load], which answers whether the part could be set up.
 */
abstract class CepSubModule {
    abstract fun load(): Boolean
}
