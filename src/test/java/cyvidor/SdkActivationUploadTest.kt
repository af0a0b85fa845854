/*
 * Runs the SDK end to end against a local MockWebServer that serves the signed rule program on the
 * OrbuCode config path and an empty success everywhere else. The first test activates the SDK and
 * points every API at the server. It then installs the test key provider, runs the fetch job,
 * feeds one request to the network interceptor, and flushes the scheduler. The second test hands a
 * crash to the default uncaught-exception handler and checks that the crash log is uploaded and
 * then removed from the events table.
 */
package cyvidor

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuInterceptor
import ttp.orbu.sdk.ITTPOrbuNetworkRequestPayload
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.TTPOrbuSdk
import ttp.orbu.sdk.configuration.model.EventSetting
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.configuration.model.ServerConfig
import ttp.orbu.sdk.init.TTPOrbuActiveResult
import ttp.orbu.sdk.init.TTPOrbuContext
import ttp.orbu.sdk.init.TTPOrbusActiveCallback

/**
 * The SDK end to end: activation, a rule program fetched from the local server by the OrbuCode
 * fetch job and verified with a PKI key, an intercepted network request sampled by it (with the
 * activating user) into the events table, and the sample uploaded; the app's crash logs upload with
 * the other kinds.
 */
@RunWith(RobolectricTestRunner::class)
class SdkActivationUploadTest {
    @Test
    fun activatesInterceptsAndUploadsTheSample() = runBlocking(Dispatchers.IO) {
        // Bucket "b1" always samples; every request of dataflow 4096 is sampled into it.
        val program = OrbuCodeProgram.build(
            table = listOf("b1", 2),
            flows = mapOf(4096 to 1),
            instructions = listOf(
                OrbuCodeProgram.instruction(OpCode.BucketConfig, operands = listOf(0, 1)),
                OrbuCodeProgram.instruction(OpCode.Sample, operands = listOf(0)),
                OrbuCodeProgram.instruction(OpCode.BlockEnd),
            ),
        )
        val payload = JSONObject().put("version", 9).put("type", "OrbuCode").put("content", program).put("orbuHash", "h9")
            .put("strategy", JSONObject().put("result", "allow").put("report", false)).put("samplingBufferSize", 4).toString()
        // The payload is signed with the test PKI, which is the same key the provider installed
        // below supplies.
        val artefact = TestPki.sign(payload).toJson()
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/config-orbucode-signed.json")) MockResponse().setBody(artefact) else MockResponse()
        }
        server.start()
        System.setProperty(ServerAPIType.BASE_URL_PROPERTY, server.url("/").toString())
        val context = RuntimeEnvironment.getApplication()

        val activated = CompletableDeferred<TTPOrbuActiveResult>()
        // The callback completes the deferred, which is awaited for at most 10 s.
        TTPOrbuSdk.activateOrbu(TTPOrbuSdk.OrbuState.ENABLE, TTPOrbuContext("SG", "u1", "d1", "", context, JSONObject()),
            object : TTPOrbusActiveCallback {
                override fun response(result: TTPOrbuActiveResult) {
                    activated.complete(result)
                }
            })
        withTimeout(10_000) { activated.await() }
        // The activating user becomes the current user, with a client identifier of its own.
        val users = ServiceLocator.components().storage().userRepository()
        withTimeout(10_000) { while (users.currentUser()?.userId != "u1") delay(50) }
        val user = users.currentUser()!!
        assertEquals("d1" to "SG", user.deviceId to user.region)
        val sdk = SandboxManager2.instance
        // A General config that points every API at this machine.
        sdk.applyGeneralConfig((GeneralConfigStore.config as GeneralConfig).copy(
            serverConfigs = ServerAPIType.values().map { ServerConfig(it, server.url("/").toString(), 5_000, 32_768, null, "v1") }))

        // The test certificate is the PKI key 1 the fetched program is signed with.
        sdk.pkiRepository = AttestationKeyProviderImpl(sdk.eventsHandler, NetworkCallHandler(), null) { TestPki.store(1) }
        // The job runs only after the key provider is replaced, so the artefact is checked with
        // the test key; the stored hash h9 shows it was accepted.
        OrbuCodeConfigFetchJob(sdk).run()
        assertEquals("h9", OrbuCodeConfigStore.hash)

        @Suppress("UNCHECKED_CAST")
        val network = TTPOrbuSdk.interceptorsMap().getValue(Channel.NETWORK).first() as ITTPOrbuInterceptor<ITTPOrbuNetworkRequestPayload>
        // The dataflow id 4096 in the metadata matches the program's flow, so its Sample
        // instruction stores a sample event, which the loop below waits for.
        network.shouldInterceptRequest(object : ITTPOrbuRequest<ITTPOrbuNetworkRequestPayload> {
            override fun channel() = Channel.NETWORK
            override fun metadata() = mapOf("x-tt-dataflow-id" to "4096")
            override fun description() = "feed"
            override fun payload() = object : ITTPOrbuNetworkRequestPayload {
                override fun url() = "https://api.example/feed?id=1"
                override fun method() = "GET"
                override fun headers() = mapOf<String, List<String>>()
                override fun data(): ByteArray? = null
            }
        })
        withTimeout(10_000) { while (ServiceLocator.eventRepository().countByType(SampleEvent.KIND_SAMPLE) == 0) delay(50) }

        // Interval 0 is set before the scheduler starts; requests are then collected until 5 s
        // pass without one.
        sdk.eventsHandler.sendInterval = 0
        sdk.eventsHandler.startScheduler(false)
        val requests = generateSequence { server.takeRequest(5, TimeUnit.SECONDS) }.toList()
        assertTrue(requests.single { it.path!!.contains("/sample?masBucketId=b1") }.body.readUtf8().contains("api.example"))
        // The rule program's sampler saw that user: the sample's log carries its client identifier.
        assertTrue(requests.any { it.path!!.endsWith("/logs?logId=logId1") && it.body.readUtf8().contains(user.clientIdentifier) })
        assertEquals(0, ServiceLocator.eventRepository().countByType(SampleEvent.KIND_SAMPLE))
        server.shutdown()
    }

    @Test
    fun uploadsTheAppsCrashLogWithTheOtherKinds() = runBlocking(Dispatchers.IO) {
        val server = MockWebServer()
        server.start()
        // The app crashes: the start's crash SDK keeps the report where the SDK's collector reads.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread("render"), IllegalStateException("boom"))
        val sdk = SandboxManager2.instance
        // Waits for the essential init before the General config is read and copied below.
        withTimeout(10_000) { while (!sdk.isEssentialInitDone) delay(50) }
        val config = GeneralConfigStore.config as GeneralConfig
        // A crashLog event setting is added so the collected report is stored as an event.
        sdk.applyGeneralConfig(config.copy(events = config.events + EventSetting("crashLog", SamplingPolicy.Always, 2),
            serverConfigs = ServerAPIType.values().map { ServerConfig(it, server.url("/").toString(), 5_000, 32_768, null, "v1") }))

        sdk.collectCrashLogs()
        withTimeout(10_000) { while (ServiceLocator.eventRepository().countByType(CrashlogEvent.KIND) == 0) delay(50) }
        // A code log is queued as well, so the upload carries both kinds.
        sdk.eventsHandler.handle(CodeLogEvent(metadata = CodeLogEvent.Metadata("b1", "b1", 1, 2, "network", emptyMap(), emptyMap())))
        sdk.eventsHandler.sendInterval = 0
        sdk.eventsHandler.startScheduler(false)
        val logs = generateSequence { server.takeRequest(5, TimeUnit.SECONDS) }.map { it.body.readUtf8() }.toList()
        assertTrue(logs.any { it.contains(CrashlogEvent.KIND) && it.contains("crash_") })
        assertTrue(logs.any { it.contains(CodeLogEvent.CODE_LOG_TYPE) })
        // The crash event is gone from the events table once it has been uploaded.
        assertEquals(0, ServiceLocator.eventRepository().countByType(CrashlogEvent.KIND))
        server.shutdown()
    }
}
