package com.bytedance.privacy.sandbox.api.active

interface IActiveObserver {
    /**
     * Told when the sandbox SDK finished an activation run: whether it ended active, and the
     * strategy the SDK was activated with.
     */
    fun onActive(isActivated: Boolean, enableStrategy: Int)
}
