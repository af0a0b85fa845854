package com.jalnemex.debug

/**
 * What the host gives the sandbox debug tool (recording, replay, alerts); its implementation is
 * found through ServiceManager.
 */
interface ISandboxDebugConfig {
    fun appInfo(): APPInfo

    fun enableCollect(): Boolean

    /** Channel names (Channel.toString()) whose requests are recorded; null records none. */
    fun collectChannels(): List<String>?

    fun enableLog(): Boolean

    fun deviceID(): String?

    /** Channel name to owner e-mail: the channels whose blocked requests raise an alert dialog. */
    fun alertDialogConfig(): Map<String, String>?

    fun dfidBlockConfig(): DfidBlockConfig?
}
