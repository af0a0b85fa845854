/*
 * Supplies two fixed configurations built in code and chosen by ConfigType through getConfig,
 * which is used by ConfigSource callers and by get. Both are built once, when the singleton object
 * initializes and in declaration order, and every call returns that same instance. The general
 * configuration bundles feature switches, per-event sampling rules, country codes, server
 * endpoints and request validation settings. The other holds an encoded program string with its
 * hash and execution limits. featureSettings is the only public mutable state, and it is read
 * once, during initialization, to build the general configuration.
 */
package cyvidor

import ttp.orbu.sdk.configuration.model.Config
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.EventSetting
import ttp.orbu.sdk.configuration.model.FeatureSetting
import ttp.orbu.sdk.configuration.model.GeckoValidation
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig
import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.configuration.model.ServerConfig
import ttp.orbu.sdk.configuration.model.SessionIdHeaderFrequency
import ttp.orbu.sdk.configuration.model.UnhandledReturnStrategy
import ttp.orbu.sdk.requestvalidator.OrbuResult

object ConfigRepository2 : ConfigSource {
    /**
     * Returns the object itself, so ConfigRepository2 and ConfigRepository2.instance are one and
     * the same object.
     */
    val instance: ConfigRepository2 get() = this

    /**
     * Plain alias for getConfig, returning the same instance for the same type.
     */
    fun get(configType: ConfigType): Config = getConfig(configType)

    /**
     * Two-letter country codes that the general configuration receives as its blackListedCountries
     * list.
     */
    private val restrictedCountries = listOf("US", "PR", "GU", "MP", "VI", "AS")

    /**
     * Each key matches the name its FeatureSetting carries. mutableMapOf keeps insertion order, so
     * the list built below follows this declared order. generalConfig copies the values with
     * toList at initialization, so entries added to or removed from this map later never reach the
     * general configuration.
     */
    val featureSettings =
        mutableMapOf(
            "pki" to FeatureSetting("pki", false),
            "adaptiveConfigDelay" to FeatureSetting("adaptiveConfigDelay", true),
            "network" to FeatureSetting("network", true),
            "web" to FeatureSetting("web", true),
            "webrouter" to FeatureSetting("webrouter", true),
            "apptoapp" to FeatureSetting("apptoapp", true),
            "settings" to FeatureSetting("settings", true),
            "sdk" to FeatureSetting("sdk", true),
            "systemAPI" to FeatureSetting("systemAPI", true),
            "liveSei" to FeatureSetting("liveSei", true),
            "liveVideo" to FeatureSetting("liveVideo", true),
            "liveAudio" to FeatureSetting("liveAudio", true),
            "gecko" to FeatureSetting("gecko", true),
            "crashLogs" to FeatureSetting("crashLogs", false),
        )

    /**
     * Built eagerly during object initialization with version -1. Each EventSetting pairs an event
     * name with a sampling policy: Once, Always, Timed with a duration, or Sample with a size.
     * Every server entry takes its base URL from its own ServerAPIType, and the PKI and
     * CONFIGURATION entries omit version, so they get ServerConfig's default.
     */
    private val generalConfig =
        GeneralConfig(
            version = -1,
            configDelayMillis = 10_000L,
            featureSettings = featureSettings.values.toList(),
            eventSettings =
                listOf(
                    EventSetting(eventName = "activation", samplingPolicy = SamplingPolicy.Once, 2),
                    EventSetting(
                        eventName = "heartbeat",
                        samplingPolicy = SamplingPolicy.Timed(duration = 604_800_000L),
                        2,
                    ),
                    EventSetting(eventName = "bundleValidation", samplingPolicy = SamplingPolicy.Always, 2),
                    EventSetting(eventName = "invalidSignature", samplingPolicy = SamplingPolicy.Always, 2),
                    EventSetting(eventName = "configuration", samplingPolicy = SamplingPolicy.Sample(size = 1_000), 2),
                    EventSetting(eventName = "compromisedDb", samplingPolicy = SamplingPolicy.Always, 2),
                    EventSetting(eventName = "sample", samplingPolicy = SamplingPolicy.Always, 1),
                    EventSetting(eventName = "orbuCodeLog", samplingPolicy = SamplingPolicy.Always, 2),
                    EventSetting(eventName = "cleanup", samplingPolicy = SamplingPolicy.Always, 2),
                ),
            headerSessionIdFrequency = SessionIdHeaderFrequency.HeartbeatOnly,
            blackListedCountries = restrictedCountries,
            serverConfig =
                listOf(
                    ServerConfig(
                        apiType = ServerAPIType.LOGGING,
                        baseUrl = ServerAPIType.LOGGING.baseUrl,
                        timeout = 30_000,
                        maxRequestSize = 32_768,
                        version = "v1",
                    ),
                    ServerConfig(
                        apiType = ServerAPIType.SAMPLING,
                        baseUrl = ServerAPIType.SAMPLING.baseUrl,
                        timeout = 30_000,
                        maxRequestSize = 10_485_760,
                        version = "v1",
                    ),
                    ServerConfig(
                        apiType = ServerAPIType.PKI,
                        baseUrl = ServerAPIType.PKI.baseUrl,
                        timeout = 30_000,
                        maxRequestSize = 0,
                    ),
                    ServerConfig(
                        apiType = ServerAPIType.CONFIGURATION,
                        baseUrl = ServerAPIType.CONFIGURATION.baseUrl,
                        timeout = 30_000,
                        maxRequestSize = 0,
                    ),
                ),
            foundInLastSeconds = 28_800_000L,
            permitChangingSamplingInterval = false,
            installationId = "logId1",
            geckoValidation = GeckoValidation.NONE,
            flags = 1016,
            requestValidation = RequestValidation(proofType = ProofType.None, timeoutMs = timeoutMs),
        )

    /**
     * Holds the encoded proto text together with its protoHash and a maxCallDepth of 20. Its
     * unhandled-return strategy gives OrbuResult.Success with report set to false, and its version
     * is -1, as in the general configuration.
     */
    private val orbuCodeConfig =
        OrbuCodeConfig(
            version = -1,
            unhandledReturnStrategy =
                UnhandledReturnStrategy(
                    result = OrbuResult.Success,
                    report = false,
                ),
            proto = "T3JidUNvZGUDAAAAgAAAABgAAACYAAAAeAMAABAEAADpAQAA//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////8AAAAgwAAAAAEAACAwAAAAAQIAINACAAABAAEAAAAAAAAAAAACAAAAAAAAAAAAAADwAAIAAAAAAAAAAAAAAAAAAAAAAAAAAAABAAEAAAAAAAAAAAAGAAAAAAAAAAAAAAACABAAAoMD/wAAAAAdAIAAAAAAAAAAAAACABEAAgMB/wAAAAAlAEABAAAAAAAAAAACACAAAgMB/wAAAAAqAMAAAAAAAAAAAAACABkAAoMD/wAAAABQAIAAAAAAAAAAAADwAAIAAAAAAAAAAAAAAAAAAAAAAAAAAAABAAEAAAAAAAAAAAAWAAAAAAAAAAAAAAARABAAAgMF/wAAAABYAAADAAAAAAAAAAARABAAAgMF/wAAAABkAMACAAAAAAAAAAARABAAAgMF/wAAAABvAIADAAAAAAAAAAARABAAAgMF/wAAAAB9AEAEAAAAAAAAAAARABAAAgMF/wAAAACOAAAEAAAAAAAAAAARABAAAgMF/wAAAACeAEADAAAAAAAAAAARABAAAgMF/wAAAACrAAADAAAAAAAAAAARABAAAgMF/wAAAAC3AMACAAAAAAAAAAARABAAAgMF/wAAAADCAEADAAAAAAAAAAARABAAAgMF/wAAAADPAIADAAAAAAAAAAARABAAAgMF/wAAAADdAIADAAAAAAAAAAARABAAAgMF/wAAAADrAEADAAAAAAAAAAARABAAAgMF/wAAAAD4AIADAAAAAAAAAAARABAAAgMF/wAAAAAGAQAEAAAAAAAAAAARABAAAgMF/wAAAAAWAUADAAAAAAAAAAARABAAAgMF/wAAAAAjAQAFAAAAAAAAAAARABAAAgMF/wAAAAA3AcAEAAAAAAAAAAARABAAAgMF/wAAAABKAcACAAAAAAAAAAARABAAAgMF/wAAAABVAYAFAAAAAAAAAAARABAAAgMF/wAAAABrAcACAAAAAAAAAADwAAIAAAAAAAAAAAAAAAAAAAAAAAAAAAABAAEAAAAAAAAAAAAHAAAAAAAAAAAAAAACABAAAoMD/wAAAADGAUABAAAAAAAAAAACABEAAgMB/wAAAAAlAEABAAAAAAAAAAACACAAAgMB/wAAAAAqAMAAAAAAAAAAAAACABkAAgME/wAAAADaAcABAAAAAAAAAAACABkAAgMF/wAAAADhAQACAAAAAAAAAADwAAIAAAAAAAAAAAAAAAAAAAAAAAAAAAB2aWV3LmFkanVzdC5jb21hcHAuYWRqdXN0LmNvbQAAwAMPAIADaHR0cHNHRVQvaW1wcmVzc2lvbi91a3JkNjFtL2E5bTR2d25fdHhvMGd6aC0AwARAAAAELnRpa3Rva3YuY29tLnRpa3Rvay5jb20udGlrdG9rY2RuLmNvbS50aWt0b2tjZG4tdXMuY29tLmJ5dGVvdmVyc2VhLmNvbS5zZ3Nuc3Nkay5jb20uaXNuc3Nkay5jb20uc25zc2RrLmNvbS5pYnl0ZWltZy5jb20uaWJ5dGVkdG9zLmNvbS54emNzM3pscGguY29tLmhlbG8tYXBpLmNvbS5ieXRlZGFuY2UubmV0LmJ5dGVvdmVyc2VhLm5ldC5ieXRlaW50bC5uZXQucGl0YXlhLWNsaWVudGFpLmNvbS5ieXRlZ2Vja28taTE4bi5jb20udHRhcGlzLmNvbS5kZWZhdWx0LmFrYW1haXplZC5uZXQubXVzY2RuLmNvbW1lZGlhMC5naXBoeS5jb21tZWRpYTEuZ2lwaHkuY29tbWVkaWEyLmdpcGh5LmNvbW1lZGlhMy5naXBoeS5jb21tZWRpYTQuZ2lwaHkuY29tdgEABIYBAASWAQAEpgEABLYBAAQvbWVkaWEvLzIwMC5naWY=",
            protoHash = "eb318689a5a3a548ba4a22c04590baa197c9d8bb89d81efbdb7463f29e83c08b",
            maxCallDepth = 20,
        )

    /**
     * Declared after generalConfig but read by it. Because it is a const val, it is inlined at
     * compile time, so generalConfig gets 120_000. As a plain val it would be read before being
     * assigned, since object properties initialize from top to bottom.
     */
    const val timeoutMs: Long = 120_000L

    /**
     * The when expression has no else branch, so it must cover every ConfigType value, and adding
     * a new constant will not compile until a branch is added. Each call returns the stored
     * instance, not a fresh copy.
     */
    override fun getConfig(configType: ConfigType): Config =
        when (configType) {
            ConfigType.General -> generalConfig
            ConfigType.OrbuCode -> orbuCodeConfig
        }
}
