/*
 * Runs the upload path against a local MockWebServer whose dispatcher answers challenge paths with
 * a fixed HashCash challenge and every other path with an empty success. The test wires
 * repositories, uploaders and the scheduler by hand on the app's Room database. It then waits for
 * the events the start's init stored, queues two more, and drains every request the scheduler
 * sends to check paths, challenge headers and proofs. A second test compares two JSON encodings of
 * one log body.
 */
package cyvidor

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ttp.orbu.sdk.app.domain.usecase.UseCaseResult
import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.configuration.model.ServerConfig
import ttp.orbu.sdk.network.request.APILogEntry
import ttp.orbu.sdk.network.request.APILogEntryBatch
import ttp.orbu.sdk.network.request.APIPutLogsDetailsBody
import ttp.orbu.sdk.network.request.toJSONObject

/**
 * Event collection and upload: events go into the events table; the scheduler fetches the
 * server's HashCash challenge, solves it, uploads the log and the sample with the proof, and moves
 * the events to sent_event. A cleanup report (ChallengeResolveUseCase) goes out the same way.
 */
@RunWith(RobolectricTestRunner::class)
class EventUploadTest {
    @Test
    fun storesUploadsWithChallengeAndMarksSent() = runBlocking(Dispatchers.IO) {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.contains("/challenge")) {
                    // Seed 7 and token "tok" reappear below in the challenge_seed_id header and in
                    // the proof input; 8 leading zero bits means the first byte of the SHA-256
                    // proof must be 0.
                    MockResponse().setBody("""{"challengeType":"hashcash","seedId":7,"token":"tok","requestedLeadingZeros":8}""")
                } else {
                    MockResponse()
                }
        }
        server.start()
        System.setProperty(ServerAPIType.BASE_URL_PROPERTY, server.url("/").toString())
        val context = RuntimeEnvironment.getApplication()
        SandboxManager2.instance.appContext = context

        val db = RoomDatabaseHolder.getDatabase(context)
        val registry = EventRegistryImpl().apply {
            register(CodeLogEvent.CODE_LOG_TYPE, CodeLogEvent)
            register(SampleEvent.KIND_SAMPLE, SampleEvent)
            // The start's SDK init already stored its activation and heartbeat events.
            register("activation", ActivationEvent)
            register("heartbeat", HeartbeatEvent)
        }
        val events = EventRepositoryImpl(db.getEventsDao(), db.getSentEventDao(), GeneralConfigStore(), registry, SecureRandom())
        // Polls every 50 ms until both of the init's events are stored; withTimeout fails the test
        // after 10 s.
        withTimeout(10_000) { while (events.countByKind("activation") + events.countByKind("heartbeat") < 2) delay(50) }
        val sent = SentEventRepository(db.getSentEventDao())
        val servers = ServerConfigStore(null).apply {
            setServerConfigs(ServerAPIType.values().map { ServerConfig(it, server.url("/").toString(), 5_000, 32_768, null, "v1") })
        }
        val network = NetworkModule()
        fun client(type: ServerAPIType) = network.createOkHttpClient(ServerConfigInterceptor(type, servers))
        val logs = LogUploader(NetworkCallHandler(), network.createLoggingService(client(ServerAPIType.LOGGING)), servers, "app1")
        val challenges = ChallengeRepository(network.createChallengeApi(client(ServerAPIType.CHALLENGE)), NetworkCallHandler(), servers, "app1")
        val scheduler = EventScheduler(
            events, sent, logs, SessionIdHandler(),
            SampleUploaderImpl(NetworkCallHandler(), network.createSamplingApi(client(ServerAPIType.SAMPLING)), context, GeneralConfigStore()),
            challenges, HashCashResolver(),
        )
        scheduler.sendInterval = 0
        scheduler.challengeType = ProofType.HashCash

        scheduler.handle(CodeLogEvent(metadata = CodeLogEvent.Metadata("b1", "b1", 1, 2, "network", emptyMap(), emptyMap())))
        scheduler.handle(SampleEvent(metadata = SampleEvent.Metadata("b2", "b2", 1, 5L, "network", emptyMap(), "sample-bytes", "c1", emptyMap())))
        assertEquals(1, events.countByKind(CodeLogEvent.CODE_LOG_TYPE))

        scheduler.startScheduler(false)

        // Each takeRequest waits up to 5 s and returns null when nothing arrives, which ends the
        // sequence, so this collects every request until the server has been quiet for 5 s.
        val requests = generateSequence { server.takeRequest(5, TimeUnit.SECONDS) }.toList()
        val logUploads = requests.filter { it.path == "/v1/apps/app1/logs?logId=logId1" }
        // The start's activation and heartbeat, the code log, and the sample's log entry.
        assertEquals(4, logUploads.size)
        assertTrue(logUploads.any { it.body.readUtf8().contains(CodeLogEvent.CODE_LOG_TYPE) })
        // single fails unless exactly one sample upload went out; its bucket b2 comes from the
        // sample event's metadata.
        val sample = requests.single { it.path!!.contains("/sample?masBucketId=b2") }
        assertTrue(sample.body.readUtf8().contains("sample-bytes"))
        // Every POST needs the HashCash id, seed 7, and a result whose SHA-256 over "tok:" plus
        // that result starts with a zero byte.
        requests.filter { it.method == "POST" }.forEach { upload ->
            assertEquals(ProofType.HashCash.uuid, upload.getHeader("challenge_id"))
            assertEquals("7", upload.getHeader("challenge_seed_id"))
            val proof = MessageDigest.getInstance("SHA-256").digest("tok:${upload.getHeader("challenge_result")}".toByteArray())
            assertEquals(0, proof[0].toInt())
        }
        // Sent events leave the events table entirely, while the last code log and sample can
        // still be found among the sent events.
        assertEquals(0, events.countAll(emptyList()))
        assertNotNull(sent.getLastEventByType(CodeLogEvent.CODE_LOG_TYPE))
        assertNotNull(sent.getLastEventByType(SampleEvent.KIND_SAMPLE))

        val report = ChallengeResolveUseCase(LogSenderSink(logs), challenges, HashCashResolver())
        assertEquals(UseCaseResult.Success(Unit), report.execute(ResolveChallengeInput(ProofType.HashCash, "userReset", 0, "c1")))
        // The first request after the report is the challenge fetch and is skipped; the second is
        // the upload carrying "userReset".
        server.takeRequest()
        assertTrue(server.takeRequest().body.readUtf8().contains("userReset"))
        server.shutdown()
    }

    @Test
    fun measuresTheLogBodyAsTheJsonItSends() {
        // The uploader trims a batch by the size of this JSON; it is the body the log API sends.
        val body = APIPutLogsDetailsBody("1.0", listOf(APILogEntryBatch("t0", listOf(APILogEntry("d1", "e1", "t1")), "network", null, CodeLogEvent.CODE_LOG_TYPE)))
        // The strings are compared exactly, so both encoders must agree on field order and
        // formatting as well as on values.
        assertEquals(SdkMoshi.instance.adapter(APIPutLogsDetailsBody::class.java).toJson(body), body.toJSONObject().toString())
    }
}
