package ttp.orbu.sdk.configuration.model

/**
 * samplingBufferSize falls back to 20 when a caller omits it.
 */
data class OrbuCodeConfig(
    override val version: Int,
    override val type: ConfigType = ConfigType.OrbuCode,
    val content: String,
    val orbuHash: String,
    val strategy: UnhandledReturnStrategy,
    val samplingBufferSize: Int = 20,
) : Config {
    /** The names the built-in defaults use; the call depth limit is the native validator's own. */
    constructor(version: Int, unhandledReturnStrategy: UnhandledReturnStrategy, proto: String, protoHash: String, maxCallDepth: Int) :
        this(version, ConfigType.OrbuCode, proto, protoHash, unhandledReturnStrategy)
}
