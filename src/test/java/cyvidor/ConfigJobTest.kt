/*
 * Tests how configuration is loaded. A signed General file in app storage is read by the local use
 * case and is accepted only when its signature checks out under the given key provider; a refresh
 * delay is then planned from the loaded config. A second test serves signed General and OrbuCode
 * artefacts from a local MockWebServer through the app's client and interceptors, with an
 * experiment group in the runtime context. Results are read back from the config stores' config
 * values, which the use cases update.
 */
package cyvidor

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ttp.orbu.sdk.app.domain.usecase.UseCaseResult
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig
import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.configuration.model.ServerConfig
import ttp.orbu.sdk.init.TTPOrbuContext

/** Configuration: built-in defaults, the signed local file, remote fetch under an experiment group, and refresh. */
@RunWith(RobolectricTestRunner::class)
class ConfigJobTest {
    private val context = RuntimeEnvironment.getApplication()
    // The test certificate stands as PKI key 1, which the key provider prefers to the shipped key 1.
    private val testKeys = BuildConfigKeyProvider(AttestationKeyProviderImpl(EventScheduler(), NetworkCallHandler(), null) { TestPki.store(1) })

    /**
     * Builds the smallest General config JSON the tests need: the given version, empty lists, and
     * a refresh interval of 0 seconds, for which the refresh below is expected to answer with a
     * delay of 0.
     */
    private fun general(version: Int) = JSONObject()
        .put("version", version).put("type", "General").put("sendInterval", 1000).put("features", org.json.JSONArray())
        .put("events", org.json.JSONArray()).put("sessionIdHeaderFrequency", 1).put("usRegions", org.json.JSONArray())
        .put("serverConfigs", org.json.JSONArray()).put("refreshIntervalInSeconds", 0).put("refreshDuringNonActiveState", false)
        .put("geckoValidation", "none").put("heartbeatGenericData", 0).put("challengeType", "none").toString()

    private fun signed(payload: String) = TestPki.sign(payload)

    @Test
    fun loadsTheSignedLocalFileAndRejectsATamperedOne() = runBlocking(Dispatchers.IO) {
        // Clearing the store lets the next line check that it falls back to the repository's
        // built-in General config.
        GeneralConfigStore().clear()
        assertEquals(ConfigRepository2.getConfig(ConfigType.General), GeneralConfigStore.config)
        val file = File(context.filesDir, ConfigType.General.fileName)
        val load = LocalConfigUseCase(ConfigType.General, { context }, testKeys)

        file.writeText(signed(general(42)).toJson())
        assertTrue(load() is UseCaseResult.Success)
        assertEquals(42, GeneralConfigStore.config.version)
        val refresh = ConfigRefreshUseCase(GeneralConfigRepository(GeneralConfigStore()), TTPOrbuContext("SG", "u", "d", "", context, JSONObject()), FeatureRepository())
        assertEquals(UseCaseResult.Success(RefreshResult.Delay(0)), refresh.execute(ConfigDelayParams(useInitialDelay = false)))

        // The signature covers version 43 but the payload is swapped for 44, so verification
        // fails; the use case reports NotFound, deletes the file and keeps version 42.
        file.writeText(signed(general(43)).copy(payload = general(44)).toJson())
        assertEquals(ConfigLoadError.NotFound, (load() as UseCaseResult.Error).error)
        assertFalse(file.exists())
        assertEquals(42, GeneralConfigStore.config.version)

        // The shipped keys do not accept a file signed with another key.
        file.writeText(signed(general(46)).toJson())
        // Without the test key provider the loader uses the shipped keys, which reject the test
        // signature, so the result and stored version match the tampered case.
        assertEquals(ConfigLoadError.NotFound, (LocalConfigUseCase(ConfigType.General, { context })() as UseCaseResult.Error).error)
        assertEquals(42, GeneralConfigStore.config.version)
    }

    @Test
    fun fetchesBothConfigsUnderTheExperimentGroup() = runBlocking(Dispatchers.IO) {
        val server = MockWebServer()
        val orbuCode = JSONObject().put("version", 3).put("type", "OrbuCode").put("content", "AA==").put("orbuHash", "h3")
            .put("strategy", JSONObject().put("result", "allow").put("report", false)).put("samplingBufferSize", 4).toString()
        // Responses are queued in the order of the fetches below, General first and then OrbuCode,
        // because the server hands them out first in, first out; each body is the signed artefact
        // parsed and written out again.
        listOf(general(45), orbuCode).forEach {
            server.enqueue(MockResponse().setBody(JSONObject(signed(it).toJson()).toString()))
        }
        server.start()
        ServiceLocator.components().runtimeInfo()
            .setContext(TTPOrbuContext("SG", "u", "d", "", context, JSONObject().put(ExperimentGroupStore.KEY, "groupB")))
        val servers = ServerConfigStore(null).apply {
            setServerConfigs(listOf(ServerConfig(ServerAPIType.CONFIGURATION, server.url("/").toString(), 5_000, 0, null, "v1")))
        }
        val network = NetworkModule()
        val api = network.createConfigurationApi(network.createOkHttpClientWithInterceptor(
            ServerConfigInterceptor(ServerAPIType.CONFIGURATION, servers),
            ServerConfigInterceptor3(ConfigurationParams("1.0", "groupB", "34", "0.15.1"), servers),
        ))
        // Each fetch builds a fresh use case over the same API client, app id "app1" and test key
        // provider.
        fun fetch(type: ConfigType) = ExternalConfigUseCase(type, { api }, { NetworkCallHandler() }, { "app1" }, { context }, testKeys)

        assertTrue((fetch(ConfigType.General)() as UseCaseResult.Success).value is ExternalConfigResult.Updated)
        assertTrue(server.takeRequest().path!!.startsWith("/config-signed.json?app_id=app1&app_version=1.0"))
        assertEquals(45, (GeneralConfigStore.config as GeneralConfig).version)
        // After the General fetch the saved experiment group is still empty; the OrbuCode fetch
        // below is what saves groupB.
        assertEquals("", ExperimentGroupStore.saved(context))

        assertTrue((fetch(ConfigType.OrbuCode)() as UseCaseResult.Success).value is ExternalConfigResult.Updated)
        assertTrue(server.takeRequest().path!!.contains("experiment_group=groupB"))
        assertEquals("h3", (OrbuCodeConfigStore.config as OrbuCodeConfig).orbuHash)
        assertTrue(File(context.filesDir, ConfigType.OrbuCode.fileName).exists())
        assertEquals("groupB", ExperimentGroupStore.saved(context))

        // A query value that needs percent-encoding reaches the server still encoded.
        server.enqueue(MockResponse().setBody(JSONObject(signed(general(47)).toJson()).toString()))
        // An app id containing a space must reach the server as app%201, so the query value is
        // sent encoded, not raw.
        val spaced = ExternalConfigUseCase(ConfigType.General, { api }, { NetworkCallHandler() }, { "app 1" }, { context }, testKeys)
        assertTrue((spaced() as UseCaseResult.Success).value is ExternalConfigResult.Updated)
        assertTrue(server.takeRequest().path!!.startsWith("/config-signed.json?app_id=app%201&"))
        server.shutdown()
    }
}
