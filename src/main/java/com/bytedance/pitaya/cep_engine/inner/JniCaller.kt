package com.bytedance.pitaya.cep_engine.inner

/**
 * Loads the native engine (libCepEngine.so); throws when it can't be found, which the manager logs.
 */
internal object JniCaller {
    private const val LIB_NAME = "CepEngine"

    @Volatile
    var loaded = false
        private set

    @Synchronized
    fun init() {
        if (loaded) return
        System.loadLibrary(LIB_NAME)
        loaded = true
    }
}
