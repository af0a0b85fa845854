package com.bytedance.privacy.sandbox.api.active

interface ISandboxActive {
    /** Installs the SDK delegate and runs the cold-boot activation when the sandbox is switched on. */
    fun init()

    fun isActivated(): Boolean
}
