/*
 * Builds the SDK's parts by hand on Robolectric's application context and checks four maintenance
 * jobs: the PKI key fetch against a mock HTTP server, crash-log collection, cleanup of stored
 * state, and session-id capture. The scheduler helper wires an event repository over the Room
 * database. Its stubs report success for log and sample uploads and answer challenges with a proof
 * type of None, so no test reaches a real server.
 */
package cyvidor

import android.content.Context
import java.io.File
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ttp.orbu.sdk.app.domain.usecase.UseCaseResult
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.configuration.model.ServerConfig
import ttp.orbu.sdk.configuration.model.SessionIdHeaderFrequency
import ttp.orbu.sdk.requestvalidator.Request

/** PKI keys, crash-log collection, cleanup and session-id capture. */
@RunWith(RobolectricTestRunner::class)
class SdkMaintenanceTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds a fresh scheduler and repository on each call. The PKI test uses only the scheduler,
     * the cleanup test only the repository, and the crash-log test both.
     */
    private fun scheduler(): Pair<EventScheduler, EventRepositoryImpl> {
        val db = RoomDatabaseHolder.getDatabase(context)
        val events = EventRepositoryImpl(db.getEventsDao(), db.getSentEventDao(), GeneralConfigStore(), EventRegistryImpl(), SecureRandom())
        val scheduler = EventScheduler()
        scheduler.initialize(events, SentEventRepository(db.getSentEventDao()), LogSenderStub, SessionIdHandler(), SampleStub, ChallengeStub, HashCashResolver())
        return scheduler to events
    }

    @Test
    fun fetchesPkiKeysIntoTheCertificateStore() = runBlocking(Dispatchers.IO) {
        val server = MockWebServer()
        // Responses are served in the order queued: first a key list with one entry, then the
        // certificate as a JSON string, matching the two requests checked below.
        server.enqueue(MockResponse().setBody("[\"CONFIG/2\"]"))
        server.enqueue(MockResponse().setBody("\"${TestPki.CERT}\""))
        server.start()
        System.setProperty(ServerAPIType.BASE_URL_PROPERTY, server.url("/").toString())
        val servers = ServerConfigStore(null).apply { setServerConfigs(listOf(ServerConfig(ServerAPIType.PKI, server.url("/").toString(), 5_000, 0, null, "v1"))) }
        val network = NetworkModule()
        // Made without a version, the store starts empty, so the final key check depends on the
        // fetch having added the key.
        val store = TestPki.store()
        val pki = AttestationKeyProviderImpl(scheduler().first, NetworkCallHandler(), null, { store })
        pki.setCallback(network.createPkiApi(network.createOkHttpClient(ServerConfigInterceptor(ServerAPIType.PKI, servers))))

        pki.fetchKeyList()

        // The list is requested first; its entry "CONFIG/2" then appears in the second path, which
        // gives the source and version 2 used in the final check.
        assertEquals("/pki/keys.json", server.takeRequest().path)
        assertEquals("/pki/CONFIG/2/key.json", server.takeRequest().path)
        assertEquals(store.get(ConfigSource2.CONFIG, 2).publicKey, BuildConfigKeyProvider(pki).findKey(ConfigSource2.CONFIG, 2))
        server.shutdown()
    }

    @Test
    fun recordsEachCrashLogChangeOnce() = runBlocking(Dispatchers.IO) {
        val (events, repository) = scheduler()
        val dir = File(context.filesDir, "npth/crash").apply { mkdirs() }
        File(dir, "crash1.txt").writeText("boom")
        val collect = CrashLogProcessUseCase({ context }, { events }, { "c1" })

        // A first run over the one file reports one recorded change. A second run over the
        // unchanged directory reports zero, and the repository holds a single crash-log event.
        assertEquals(UseCaseResult.Success(1), collect(CrashLogRequest(dir.path)).first())
        assertEquals(UseCaseResult.Success(0), collect(CrashLogRequest(dir.path)).first())
        assertEquals(1, repository.countByKind(CrashlogEvent.KIND))
    }

    @Test
    fun cleanupDeletesStoredStateAndResetsConfig() = runBlocking(Dispatchers.IO) {
        // Stores an event first, so there is a database file for cleanup to delete.
        scheduler().second.set(PkiEvent(metadata = PkiEvent.Metadata("m")))
        // commit writes synchronously, so the key is in place before cleanup runs.
        val config = context.getSharedPreferences("config", Context.MODE_PRIVATE).apply { edit().putString("k", "v").commit() }
        // Saves the OrbuCode config so the last check can see it replaced by the General one, read
        // back through the class-level config rather than this instance.
        GeneralConfigStore().save(ConfigRepository2.getConfig(ConfigType.OrbuCode))

        val result = CleanupUseCase(
            SystemCleaner(DatabaseManager(context), config, context.getSharedPreferences("ttpCrashlog", Context.MODE_PRIVATE), GeneralConfigStore(), OrbuCodeHolder())
        ).execute(CleanUpSystemParams(false))

        assertEquals(UseCaseResult.Success(CleanupOutcome.SuccessOutcome), result)
        assertFalse(context.getDatabasePath("ttpDB.db").exists())
        assertFalse(config.contains("k"))
        assertEquals(ConfigRepository2.getConfig(ConfigType.General), GeneralConfigStore.config)
    }

    @Test
    fun capturesTheSessionIdForHeartbeats() {
        // With heartbeat-only frequency, the captured id is expected to go only with heartbeat
        // logs.
        val handler = SessionIdHandler().apply { setHeaderFrequency(SessionIdHeaderFrequency.HeartbeatOnly) }
        handler.extractSessionId(Request.Http(671088640, "https://a.example/x", "GET", null, mapOf("sessionid" to listOf("0af3"))))

        // The one-element header list becomes a single value for heartbeats, while an orbuCodeLog
        // gets null rather than an empty map.
        assertEquals(mapOf("sessionid" to "0af3"), handler.getSessionHeaders("heartbeat"))
        assertEquals(null, handler.getSessionHeaders("orbuCodeLog"))
    }

    private object LogSenderStub : LogSender {
        override suspend fun sendLog(args: ttp.orbu.sdk.logging.LogParams) = ttp.orbu.sdk.app.domain.usecase.TTPResult.Success(Unit)
    }

    private object SampleStub : SampleUploader2 {
        override suspend fun putSample(eventId: String, data: ByteArray, bucketId: String, headers: Map<String, String>) =
            ttp.orbu.sdk.app.domain.usecase.TTPResult.Success(Unit)
    }

    private object ChallengeStub : ErrorHandler {
        override suspend fun resolve(request: DataType) = ChallengeData(ProofType.None, null, null, null, null)
    }

}
