/*
 * Parses a JSON string into an OrbuCodeConfig, with extension parsers for the type and the
 * unhandled-return strategy. Any failure is logged and rethrown as a ParseFailure tagged
 * ConfigType.OrbuCode, so callers see one exception type.
 */
package cyvidor

import org.json.JSONObject
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig
import ttp.orbu.sdk.configuration.model.UnhandledReturnStrategy
import ttp.orbu.sdk.requestvalidator.OrbuResult

class OrbuCodeConfigParser : ConfigParser {
    override suspend fun fetchConfig(content: String): OrbuCodeConfig =
        runCatching {
            val json = JSONObject(content)
            OrbuCodeConfig(
                version = json.requireInt(VERSION_KEY),
                type = json.parseType(),
                content = json.requireString(CONTENT_KEY),
                orbuHash = json.requireString(ORBU_HASH_KEY),
                strategy = json.parseStrategy(),
                samplingBufferSize = json.requireInt(SAMPLING_BUFFER_SIZE_KEY),
            )
        }.getOrElse { throwable ->
            val error = throwable as? ConfigParseException ?: ConfigParseException()
            // A ConfigParseException passes through as is; any other throwable, such as a
            // JSONException from malformed content, becomes a fresh ConfigParseException, though
            // the original throwable is still logged.
            SdkLogger.logError(throwable.message, orbuCodeConfigTag(), throwable)
            throw ConfigParser.Failure.ParseFailure(error, ConfigType.OrbuCode)
        }

    fun JSONObject.parseType(): ConfigType.OrbuCode =
        requireString(TYPE_KEY).let {
            // A type string that maps to any other ConfigType throws invalidFieldException for the
            // type key.
            ConfigType.fromType(it) as? ConfigType.OrbuCode ?: throw invalidFieldException(TYPE_KEY, it)
        }

    fun JSONObject.parseStrategy(): UnhandledReturnStrategy =
        requireJsonObject(STRATEGY_KEY).let { strategy ->
            val value = strategy.requireString(RESULT_KEY)
            // Case is ignored, so "ALLOW" or "Deny" match; any other value throws.
            val result = when {
                value.equals("allow", ignoreCase = true) -> OrbuResult.Allow
                value.equals("deny", ignoreCase = true) -> OrbuResult.Deny
                else -> throw invalidFieldException(RESULT_KEY, value)
            }
            // The report flag comes from the nested strategy object, not the top level.
            UnhandledReturnStrategy(result, strategy.requireBoolean(REPORT_KEY))
        }

    companion object {
        const val TYPE_KEY = "type"
        const val VERSION_KEY = "version"
        const val CONTENT_KEY = "content"
        const val ORBU_HASH_KEY = "orbuHash"
        const val STRATEGY_KEY = "strategy"
        const val RESULT_KEY = "result"
        const val REPORT_KEY = "report"
        const val SAMPLING_BUFFER_SIZE_KEY = "samplingBufferSize"
    }
}
