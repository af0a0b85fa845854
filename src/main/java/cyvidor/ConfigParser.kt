/*
 * Parses config payloads into their model: parse() hands the payload to fetchConfig(), and a
 * failure carries the config type being read.
 */
package cyvidor

import ttp.orbu.sdk.configuration.model.Config
import ttp.orbu.sdk.configuration.model.ConfigType

/** Reads a verified config payload (JSON) into its model. */
interface ConfigParser {
    suspend fun fetchConfig(content: String): Config

    suspend fun parse(payload: String): Config = fetchConfig(payload)

    sealed class Failure(message: String?) : SdkException(message) {
        // Keeps the ConfigParseException and reuses its message as this failure's message.
        class ParseFailure(val error: ConfigParseException, val type: ConfigType) : Failure(error.message)
    }
}
