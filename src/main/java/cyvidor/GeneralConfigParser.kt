/*
 * Turns a JSON text into a GeneralConfig, or fails the whole parse. fetchConfig builds one
 * JSONObject and passes it to the JSONObject extension parsers below. Each parser reads one
 * top-level key or array and maps it to a model type, throwing a parse error when a coded value
 * has no match. Every error raised while building the config ends in fetchConfig's failure branch,
 * which logs it and rethrows it as a ParseFailure tagged with the General config type.
 */
package cyvidor

import java.util.concurrent.TimeUnit

import org.json.JSONObject

import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.EventSetting
import ttp.orbu.sdk.configuration.model.FeatureSetting
import ttp.orbu.sdk.configuration.model.GeckoValidation
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.configuration.model.SessionIdHeaderFrequency

class GeneralConfigParser : ConfigParser {
    /**
     * The keys name the JSON fields read below; KEY_NAME and KEY_SERVER_NAME share the same text
     * because they are looked up in different nested objects, feature entries versus server
     * entries.
     */
    companion object {
        const val KEY_VERSION = "version"
        const val KEY_TYPE = "type"

        const val KEY_SEND_INTERVAL = "sendInterval"
        const val KEY_REFRESH_INTERVAL_IN_SECONDS = "refreshIntervalInSeconds"
        const val KEY_REFRESH_DURING_NON_ACTIVE_STATE = "refreshDuringNonActiveState"

        const val KEY_LOG_ID_OVERRIDE = "logIdOverride"
        const val KEY_GECKO_VALIDATION = "geckoValidation"
        const val KEY_HEARTBEAT_GENERIC_DATA = "heartbeatGenericData"

        const val KEY_SESSION_ID_HEADER_FREQUENCY = "sessionIdHeaderFrequency"

        const val KEY_REQUEST_VALIDATION = "requestValidation"

        const val KEY_CHALLENGE_TYPE = "challengeType"
        const val KEY_EXPIRY_IN_SECONDS = "expiryInSeconds"

        const val KEY_FEATURES = "features"
        const val KEY_NAME = "name"
        const val KEY_ENABLED = "enabled"

        const val KEY_EVENTS = "events"
        const val KEY_EVENT_TYPE = "eventType"
        const val KEY_SEND_BATCH_MAX_SIZE = "sendBatchMaxSize"
        const val KEY_REPORTING_FREQUENCY = "reportingFrequency"
        const val KEY_SAMPLE_SIZE = "sampleSize"
        const val KEY_DURATION = "duration"

        const val KEY_SERVER_CONFIGS = "serverConfigs"
        const val KEY_SERVER_NAME = "name"
        const val KEY_BASE_URL = "baseUrl"
        const val KEY_TIMEOUT_MS = "timeoutInMS"
        const val KEY_MAX_PAYLOAD_SIZE_IN_BYTES = "maxPayloadSizeInBytes"
        const val KEY_SERVICE_DEFER_INTERVAL = "serviceDeferInterval"

        const val KEY_US_REGIONS = "usRegions"
    }

    override suspend fun fetchConfig(content: String): GeneralConfig {
        // Any Throwable raised here is caught, including syntax errors from the JSONObject
        // constructor, so callers only ever see ParseFailure.
        return runCatching {
            val json = JSONObject(content)
            // Named arguments are evaluated top to bottom, so the first bad field in this order is
            // the one reported; refreshIntervalInSeconds is converted to milliseconds on the way,
            // e.g. 300 becomes 300,000.
            GeneralConfig(
                version = json.requireInt(KEY_VERSION),
                type = json.parseGeneralType(),
                sendInterval = json.requireLong(KEY_SEND_INTERVAL),
                features = json.parseFeatures(),
                events = json.parseEvents(),
                sessionIdHeaderFrequency = json.parseSessionIdHeaderFrequency(),
                usRegions = json.parseUsRegions(),
                serverConfigs = json.parseServerConfigs(),
                refreshIntervalInMS = TimeUnit.SECONDS.toMillis(json.requireLong(KEY_REFRESH_INTERVAL_IN_SECONDS)),
                refreshDuringNonActiveState = json.requireBoolean(KEY_REFRESH_DURING_NON_ACTIVE_STATE),
                logIdOverride = json.getStringOrNull(KEY_LOG_ID_OVERRIDE),
                geckoValidation = json.parseGeckoValidation(),
                heartbeatGenericData = json.requireInt(KEY_HEARTBEAT_GENERIC_DATA),
                requestValidation = json.parseRequestValidation(),
            )
        }.getOrElse { t ->
            val error = t as? ConfigParseException ?: ConfigParseException()
            // A ConfigParseException thrown by a helper is passed on as the cause, while any other
            // error, such as a JSONException, is replaced by a fresh ConfigParseException; the
            // original throwable is still what gets logged.
            SdkLogger.instance.error(t.message, configLogTag(), t)
            throw ConfigParser.Failure.ParseFailure(error, ConfigType.General)
        }
    }

    /**
     * ConfigType.fromType can yield a type other than General; the safe cast treats that the same
     * as an unknown type string and raises a parse error.
     */
    fun JSONObject.parseGeneralType(): ConfigType.General {
        val typeString = requireString(KEY_TYPE)

        return ConfigType.Companion.fromType(typeString) as? ConfigType.General ?: throw getParseError(
            KEY_TYPE,
            typeString,
        )
    }

    /**
     * Features keep their array order, and one bad entry fails the whole config rather than being
     * skipped.
     */
    fun JSONObject.parseFeatures(): List<FeatureSetting> {
        val array = requireJSONArray(KEY_FEATURES)
        return (0 until array.length()).map { i ->
            val obj = array.getJSONObject(i)
            FeatureSetting(
                name = obj.requireString(KEY_NAME),
                enabled = obj.requireBoolean(KEY_ENABLED),
            )
        }
    }

    /**
     * The frequency arrives as an integer code; a code with no SessionIdHeaderFrequency match is
     * reported with the number turned to text, e.g. 7 becomes "7".
     */
    fun JSONObject.parseSessionIdHeaderFrequency(): SessionIdHeaderFrequency {
        val typeString = requireInt(KEY_SESSION_ID_HEADER_FREQUENCY)
        return SessionIdHeaderFrequency.fromInt(typeString) ?: throw getParseError(
            KEY_SESSION_ID_HEADER_FREQUENCY,
            typeString.toString(),
        )
    }

    fun JSONObject.parseEvents(): List<EventSetting> {
        val array = requireJSONArray(KEY_EVENTS)
        return (0 until array.length()).map { i ->
            val obj = array.getJSONObject(i)

            // reportingFrequency is matched ignoring case, so "Sample", "SAMPLE" and "sample" all
            // select the same policy.
            val reportingFrequency = obj.requireString(KEY_REPORTING_FREQUENCY)

            // Only the sample and timed policies read an extra field: "sample" with sampleSize 10
            // gives Sample(10), and "timed" reads duration as a Long; any unmatched string fails
            // with that text.
            val sampleFrequency =
                when {
                    reportingFrequency.equals("once", true) -> SamplingPolicy.Once
                    reportingFrequency.equals("always", true) -> SamplingPolicy.Always
                    reportingFrequency.equals("sample", true) -> SamplingPolicy.Sample(obj.requireInt(KEY_SAMPLE_SIZE))
                    reportingFrequency.equals("timed", true) ->
                        SamplingPolicy.Timed(
                            obj.requireLong(KEY_DURATION),
                        )

                    reportingFrequency.equals("never", true) -> SamplingPolicy.Never
                    else -> throw getParseError(KEY_REPORTING_FREQUENCY, reportingFrequency)
                }

            // eventType and sendBatchMaxSize are read after the policy, so an unknown frequency is
            // reported before a missing event type.
            EventSetting(
                eventType = obj.requireString(KEY_EVENT_TYPE),
                reportingFrequency = sampleFrequency,
                maxEventBatchSize = obj.requireInt(KEY_SEND_BATCH_MAX_SIZE),
            )
        }
    }

    fun JSONObject.parseServerConfigs(): List<ttp.orbu.sdk.configuration.model.ServerConfig> {
        val array = requireJSONArray(KEY_SERVER_CONFIGS)
        return (0 until array.length()).map { i ->
            val obj = array.getJSONObject(i)
            val name = obj.requireString(KEY_SERVER_NAME)
            // The server name must match a ServerAPIType through safeValueOf; a name with no match
            // fails the whole list instead of dropping that entry.
            val type = ServerAPIType.safeValueOf(name) ?: throw getParseError(KEY_SERVER_NAME, name)
            // serviceDeferInterval is the only optional field of a server entry and stays null
            // when absent, while timeout and payload size are read as Ints.
            ttp.orbu.sdk.configuration.model.ServerConfig(
                type = type,
                baseUrl = obj.requireString(KEY_BASE_URL),
                timeoutInMS = obj.requireInt(KEY_TIMEOUT_MS),
                maxPayloadSizeInBytes = obj.requireInt(KEY_MAX_PAYLOAD_SIZE_IN_BYTES),
                serviceDeferIntervalInSecs = obj.getLongOrNull(KEY_SERVICE_DEFER_INTERVAL),
            )
        }
    }

    /**
     * The validation mode arrives as a string and is mapped with GeckoValidation.fromString; no
     * match raises a parse error that names that string.
     */
    fun JSONObject.parseGeckoValidation(): GeckoValidation {
        val geckoValidationString = requireString(KEY_GECKO_VALIDATION)
        return GeckoValidation.fromString(geckoValidationString) ?: throw getParseError(
            KEY_GECKO_VALIDATION,
            geckoValidationString,
        )
    }

    fun JSONObject.parseRequestValidation(): RequestValidation {
        // expiryInSeconds keeps its 120,000 default unless a nested requestValidation object is
        // present.
        var challengeType = ProofType.None.wireName
        var expiryInSeconds = 120_000L

        // Without a nested object the challenge type is read from the top level.
        getJSONObjectOrNull(KEY_REQUEST_VALIDATION)?.let { json ->
            challengeType = json.requireString(KEY_CHALLENGE_TYPE)
            // The nested expiry is read as an Int and then widened, so it cannot exceed the Int
            // range.
            expiryInSeconds = json.requireInt(KEY_EXPIRY_IN_SECONDS).toLong()
        } ?: run {
            challengeType = requireString(KEY_CHALLENGE_TYPE)
        }

        // Wherever the challenge type came from, an unknown value is reported under the
        // requestValidation key; the expiry is then converted to milliseconds, e.g. 60 seconds
        // becomes 60,000.
        val proofType = ProofType.fromValue(challengeType) ?: throw getParseError(KEY_REQUEST_VALIDATION, challengeType)
        return RequestValidation(
            challengeType = proofType,
            expiryInMillis = TimeUnit.SECONDS.toMillis(expiryInSeconds),
        )
    }

    fun JSONObject.parseUsRegions(): List<String> {
        val array = requireJSONArray(KEY_US_REGIONS)

        // Region names come back in array order; an empty array gives an empty list.
        return (0 until array.length()).map { i -> array.getString(i) }
    }
}
