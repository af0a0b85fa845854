package com.bytedance.privacy.basics

/**
 * Told once an SDK manager has finished its init.
 */
interface ISdkInitObserver {
    fun onInitialized()
}
