/*
 * Collects SDK events, filters them by sampling policy and stores them in a pending repository,
 * then uploads them on a timer. Before initialize supplies the repositories, incoming events are
 * held in a bounded in-memory list, and initialize flushes that list into storage. Each scheduled
 * round walks the stored kinds. Sample events go one at a time through the sampling uploader and
 * then as a log entry, while other kinds are sent in batches grouped by schema. Successful or
 * permanently rejected uploads move events from the pending store to the sent store, which the
 * Once and Timed policies later consult.
 */
package cyvidor

import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ttp.orbu.sdk.app.domain.usecase.TTPResult
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.EventSetting
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.constants.TTPErrorCode

/**
 * The no-argument constructor leaves the repository fields unset. handle and cacheEvent work right
 * away because they only cache until initialize runs, but every send path needs initialize first.
 */
class EventScheduler() {
    lateinit var eventsRepository: EventRepository3
    lateinit var sentEventsRepository: EventRepository
    lateinit var loggingRepository: LogSender
    lateinit var sessionIdManager: SessionIdHandler
    lateinit var samplingRepository: SampleUploader2
    lateinit var getChallengeRepository: ErrorHandler
    lateinit var challengeResolverRepository: ResolveChallengeRepository

    private val tag = EventScheduler::class.simpleName
    /**
     * Holds events received before initialize, oldest first. It is guarded by the instance lock
     * that cacheEvent and flushCachedEvents take.
     */
    private val cachedEvents = mutableListOf<TtpEvent<out Payload>>()

    /**
     * Milliseconds waited before each send round. The loop reads it on every pass, so
     * updateConfigProperties changes the next wait.
     */
    var sendInterval = (ConfigRepository2.instance.getConfig(ConfigType.General) as GeneralConfig).sendInterval
    /**
     * Only ProofType.HashCash makes buildChallengeParams fetch and solve a challenge.
     */
    var challengeType = (ConfigRepository2.instance.getConfig(ConfigType.General) as GeneralConfig).requestValidation.challengeType
    /**
     * The loop in launchScheduler reads this after each round; false ends the loop once the
     * current round finishes.
     */
    val scheduled: AtomicBoolean = AtomicBoolean()
    lateinit var eventSettingList: List<EventSetting>
    /**
     * Passed with every log request; updateConfigProperties restores this same default when given
     * null.
     */
    var logId: String = "logId1"
    /**
     * The running loop, kept so that startScheduler and stop can cancel it.
     */
    private var schedulerJob: Job? = null

    /**
     * Becomes true in initialize, after which cacheEvent saves straight to storage instead of
     * caching.
     */
    @Volatile
    private var ready: Boolean = false

    constructor(
        eventsRepository: EventRepository3,
        sentEventsRepository: EventRepository,
        loggingRepository: LogSender,
        sessionIdManager: SessionIdHandler,
        samplingRepository: SampleUploader2,
        getChallengeRepository: ErrorHandler,
        challengeResolverRepository: ResolveChallengeRepository,
        eventSettingList: List<EventSetting> = (ConfigRepository2.instance.getConfig(ConfigType.General) as GeneralConfig).events
    ) : this() {
        // Delegating to initialize also flushes the cache, which is still empty this early.
        initialize(
            eventsRepository,
            sentEventsRepository,
            loggingRepository,
            sessionIdManager,
            samplingRepository,
            getChallengeRepository,
            challengeResolverRepository,
            eventSettingList
        )
    }

    fun initialize(
        eventsRepository: EventRepository3,
        sentEventsRepository: EventRepository,
        loggingRepository: LogSender,
        sessionIdManager: SessionIdHandler,
        samplingRepository: SampleUploader2,
        getChallengeRepository: ErrorHandler,
        challengeResolverRepository: ResolveChallengeRepository,
        eventSettingList: List<EventSetting> = (ConfigRepository2.instance.getConfig(ConfigType.General) as GeneralConfig).events
    ) {
        this.eventsRepository = eventsRepository
        this.sentEventsRepository = sentEventsRepository
        this.loggingRepository = loggingRepository
        this.sessionIdManager = sessionIdManager
        this.samplingRepository = samplingRepository
        this.getChallengeRepository = getChallengeRepository
        this.challengeResolverRepository = challengeResolverRepository
        this.eventSettingList = eventSettingList
        // ready must be true before the flush. Any cacheEvent call that was blocked on the lock
        // then saves directly instead of adding to a list that is about to be cleared.
        ready = true
        flushCachedEvents()
    }

    private fun saveEvent(event: TtpEvent<out Payload>) {
        // Events rejected by the policy are logged and dropped; they are never cached or retried.
        if (shouldSaveEvent(event)) {
            eventsRepository.set(event)
            Logger2.logi("Saves new event to DB: ${event.getSchema()}", tag)
        } else {
            Logger2.logi("Skip process new event to DB due to frequency: ${event.getSchema()}", tag)
        }
    }

    /** The scheduler's entry for new events. */
    fun handle(event: TtpEvent<out Payload>) = cacheEvent(event)

    /**
     * Saves an event into DB once initialized, otherwise caches it until initialization.
     */
    @Synchronized
    fun cacheEvent(event: TtpEvent<out Payload>) {
        if (ready) {
            saveEvent(event)
        } else {
            cachedEvents.add(event)
            // Once the list reaches MAX_CACHED_EVENTS entries the oldest is dropped, so a long
            // wait for initialize keeps the newest events.
            if (cachedEvents.size >= MAX_CACHED_EVENTS) {
                cachedEvents.removeFirst()
            }
            Logger2.logi("Cache event ${event.getSchema()}", tag)
        }
    }

    /**
     * Checks whether an event should be saved according to its [SamplingPolicy].
     */
    private fun shouldSaveEvent(event: TtpEvent<out Payload>): Boolean {
        val matchedEventSetting = eventSettingList.find {
            it.eventType == event.getSchema()
        }

        // A configured setting for the schema overrides the policy the event carries in
        // getContext.
        val eventFrequency = matchedEventSetting?.reportingFrequency ?: event.getContext()
        Logger2.logi("event frequency is: " + event.getContext() + " for event kind: " + event.getSchema(), tag)
        when (eventFrequency) {
            SamplingPolicy.Once -> {
                // Once: the event is saved only while the sent store holds no record of this
                // schema. markEventsSent writes that record.
                val lastSentEvent = sentEventsRepository.getLastEventByType(event.getSchema())
                return if (lastSentEvent == null) {
                    true
                } else {
                    return false
                }
            }

            is SamplingPolicy.Sample -> {
                // Keeps about one in size events. With size 4, nextInt returns 0 to 3 and only 0
                // saves the event.
                return SecureRandom().nextInt(eventFrequency.size) == 0
            }

            is SamplingPolicy.Timed -> {
                val lastSentEvent = sentEventsRepository.getLastEventByType(event.getSchema())
                return if (lastSentEvent == null) {
                    true
                } else {
                    // Timed, in milliseconds: with the last send at 10000 and a duration of 5000,
                    // an event at 15000 is skipped and one at 15001 is saved.
                    return lastSentEvent.lastSentDate.time + eventFrequency.duration < event.getTimestamp().time
                }
            }

            is SamplingPolicy.Always -> {
                return true
            }

            is SamplingPolicy.Never -> {
                return false
            }
        }
    }

    /**
     * After initialization, saves the rest of the cached events into DB.
     */
    @Synchronized
    private fun flushCachedEvents() {
        // Cached events still pass through saveEvent, so sampling policies apply to them as to
        // live events.
        cachedEvents.forEach { saveEvent(it) }
        cachedEvents.clear()
        Logger2.logi("Clear cache", tag)
    }

    private fun markEventsSent(events: List<TtpEvent<out Payload>>) {
        events.forEach {
            // The deletion stops the event from being sent again, and the sent record feeds the
            // Once and Timed checks.
            eventsRepository.delete(it.getUuid())
            sentEventsRepository.set(SentEventFactory.create(it))
        }
    }

    /**
     * Sends events to the logging endpoint, grouped by kind.
     * Sent events, and events rejected for a reason other than throttling or authorization, are removed from db.
     * Returns true when every group was sent and false otherwise.
     * */
    private suspend fun sendLogs(events: List<TtpEvent<out Payload>>): Boolean {
        // Grouping by schema sends one request per kind, each with that kind's session headers.
        events.groupBy {
            it.getSchema()
        }.forEach {
            Logger2.logi("Check if a challenge needs to be resolve in order to send the logs", tag)
            // A challenge is built for every group. An exception here is not caught and reaches
            // sendAllEventTypes.
            val challengeParams = buildChallengeParams(ProcessingRequest.Logs)

            val sessionHeaders = sessionIdManager.getSessionHeaders(it.key).orEmpty()
            when (
                val sentResult = loggingRepository.sendLog(
                    EventMetadata.toLogParams(
                        it.value,
                        it.key,
                        challengeParams,
                        sessionHeaders,
                        this.logId
                    )
                )
            ) {
                is TTPResult.Success -> {
                    markEventsSent(it.value)
                }

                is TTPResult.Failure -> {
                    // Every failure ends the loop, so later groups wait for a future round.
                    when (sentResult.error.code) {
                        TTPErrorCode.RequestSizeLargerThanAllowed -> {
                            // An oversized request is removed from pending like a success, so it
                            // is not attempted again.
                            markEventsSent(it.value)
                        }

                        // These errors return before markEventsSent, which leaves the group
                        // pending for a later round.
                        TTPErrorCode.RequestThrottledInternally,
                        TTPErrorCode.RateLimitExceeded,
                        TTPErrorCode.Unauthorized,
                        -> {
                            return false
                        }

                        else -> {
                            markEventsSent(it.value)
                        }
                    }
                    Logger2.logi("Fail to send events", tag)
                    return false
                }
            }
        }
        return true
    }

    private suspend fun sendRegularEvents(eventType: String) {
        val matchedEventSetting = eventSettingList.find {
            it.eventType == eventType
        } ?: return
        // The batch size limits one request; the recursion below drains the rest of this kind.
        val batchSize = matchedEventSetting.maxEventBatchSize
        Logger2.logi("event maxBatchSize is:$batchSize for event kind:$eventType", tag)

        val events = eventsRepository.getByKind(batchSize, eventType)
        if (events.isEmpty()) {
            return
        }
        Logger2.logi("Sending regular events ... $events", tag)
        when (sendLogs(events)) {
            true -> {}
            // On failure, stop here; events stay pending unless sendLogs already removed them.
            false -> return
        }
        // Recurses while events of this kind remain. For example, 25 pending events with a batch
        // size of 10 take requests of 10, 10 and 5.
        if (eventsRepository.countByKind(eventType) > 0) {
            sendRegularEvents(eventType)
        }
        Logger2.logi("Send ${events.size} regular events successfully", tag)
    }

    private suspend fun sendSampleEvent(sampleEvent: SampleEvent) {
        Logger2.logi("Sending sampleEvent event: $sampleEvent", tag)
        // Unlike in sendLogs, a challenge error here is swallowed and the sample stays pending.
        val challengeParams = try {
            buildChallengeParams(ProcessingRequest.Sample)
        } catch (e: Throwable) {
            return
        }

        when (
            val sampleResult =
                samplingRepository.putSample(
                    sampleEvent.getUuid().toString(),
                    sampleEvent.getPayload().data.toByteArray(),
                    sampleEvent.getPayload().bucketId,
                    challengeParams
                )
        ) {
            is TTPResult.Failure -> {
                when (sampleResult.error.code) {
                    TTPErrorCode.RequestSizeLargerThanAllowed -> {
                        markEventsSent(listOf(sampleEvent))
                    }

                    TTPErrorCode.RequestThrottledInternally,
                    TTPErrorCode.RateLimitExceeded,
                    TTPErrorCode.Unauthorized,
                    -> {
                        return
                    }

                    else -> {
                        markEventsSent(listOf(sampleEvent))
                    }
                }
                Logger2.loge("Fail to send sample events", tag)
                return
            }

            is TTPResult.Success -> {
                // The payload data is emptied after the upload, so the follow-up log request is
                // built without the uploaded bytes.
                sampleEvent.getPayload().data = ""
                // If the log fails, the sample is still moved to the sent store, so accepted bytes
                // are not uploaded again.
                if (sendLogs(listOf(sampleEvent)) == false) {
                    markEventsSent(listOf(sampleEvent))
                }
            }

            else -> return
        }
        // One sample is sent per call. Recursion through sendSampleEvents continues until none
        // remain or a failure branch returns early.
        if (eventsRepository.countByKind("sample") > 0) {
            sendSampleEvents()
        }
        Logger2.logi("Send sample events successfully", tag)
    }

    private suspend fun sendSampleEvents() {
        val matchedEventSetting = eventSettingList.find {
            it.eventType == "sample"
        } ?: return
        // Only the first fetched event is used. If it is not a SampleEvent, the cast yields null
        // and nothing is sent.
        val sampleEvent = eventsRepository
            .getByKind(matchedEventSetting.maxEventBatchSize, "sample")
            .firstOrNull() as? SampleEvent
        if (sampleEvent != null) {
            sendSampleEvent(sampleEvent)
        }
    }

    private suspend fun sendAllEventTypes() {
        // An exception from one kind ends the pass over the remaining kinds until the next round.
        try {
            eventsRepository.getKinds().forEach {
                when (it) {
                    "sample" -> {
                        sendSampleEvents()
                    }

                    else -> {
                        sendRegularEvents(it)
                    }
                }
            }
        } catch (e: Throwable) {
            Logger2.loge("Error when sending events", tag, e)
        }

        // This flag alone decides whether another round runs. startScheduler(false) gives a single
        // delayed send, and stop() ends the chain and cancels the current round.
        if (scheduled.get()) {
            Logger2.logi("Reschedule event handling", tag)
        }
    }

    private suspend fun launchScheduler() = coroutineScope {
        // coroutineScope returns only after this child finishes, so the caller stays suspended
        // through the delay and the send. Further rounds run in the same child while scheduled is
        // set.
        launch {
            do {
                // The delay comes first, so even a single unscheduled round waits one interval
                // before sending.
                delay(sendInterval)
                sendAllEventTypes()
                Logger2.logi("Send events by schedule", tag)
            } while (scheduled.get())
        }.also { schedulerJob = it }
    }

    /**
     * Starts periodic task to send events in db.
     */
    suspend fun startScheduler(schedule: Boolean = true) {
        // Cancelling and joining the old loop first keeps a restart from leaving the previous loop
        // running.
        schedulerJob?.cancelAndJoin()
        scheduled.set(schedule)
        launchScheduler()
        // launchScheduler suspends until its loop ends, so this line runs only after the last
        // round or after stop cancels the job.
        Logger2.logi("Scheduler activated", tag)
    }

    /**
     * Stops periodic task to send events in db.
     */
    fun stop() {
        // Clearing the flag as well as cancelling stops a waiting delay and keeps a round that is
        // mid-send from starting another.
        scheduled.set(false)
        schedulerJob?.cancel()
        Logger2.logi("Scheduler deactivated", tag)
    }

    fun updateConfigProperties(
        eventSettings: List<EventSetting>,
        logId: String?,
        sendInterval: Long,
        challengeType: ProofType
    ) {
        // Takes effect on the next save or send, since those paths look up eventSettingList each
        // time they are called.
        this.eventSettingList = eventSettings
        this.logId = logId ?: "logId1"
        this.sendInterval = sendInterval
        this.challengeType = challengeType
        Logger2.logi("Finishes updateConfigProperties", tag)
    }

    private suspend fun buildChallengeParams(productType: ProcessingRequest): Map<String, String> {
        if (challengeType != ProofType.HashCash) {
            return emptyMap()
        }

        val challenge = getChallengeRepository.resolve(productType)
        // The fetched challenge can still report None, which also means no parameters are sent.
        return if (challenge.challengeType == ProofType.None) {
            emptyMap()
        } else {
            // A missing seed id throws SdkException. sendSampleEvent catches it, while from
            // sendLogs it reaches the catch in sendAllEventTypes.
            if (challenge.seedId == null) {
                throw SdkException("Challenge seed id cannot be null")
            }

            val result = challengeResolverRepository.resolve(challenge)

            // challenge_id carries the uuid of the challenge type, alongside the solved result and
            // the seed id.
            mapOf(
                "challenge_id" to challenge.challengeType.uuid,
                "challenge_result" to result,
                "challenge_seed_id" to challenge.seedId.toString()
            )
        }
    }

    companion object {
        /**
         * Size at which cacheEvent starts dropping the oldest cached event.
         */
        private const val MAX_CACHED_EVENTS = 80
    }
}
