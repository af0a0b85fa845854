package com.bytedance.pumbaa.base

/**
 * Told when a module has finished its (possibly asynchronous) init.
 */
interface IInitCallback {
    fun onInitialized()
}
