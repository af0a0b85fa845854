package ttp.orbu.sdk.configuration.model

import android.util.Base64

/**
 * A configuration artefact: its version and which of the two kinds it is.
 */
interface Config {
    val version: Int
    val type: ConfigType
}

/** Default wait before deferred services start, in seconds (none). */
const val DEFAULT_SERVICE_DEFER_INTERVAL_IN_SECONDS: Int = 0

/** The compiled rule program: the Base64 content of the config, decoded. */
val OrbuCodeConfig.orbuCode: ByteArray
    get() = Base64.decode(content, Base64.DEFAULT)
