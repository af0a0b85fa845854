/*
 * Intercepts channel requests in four steps: wait a bounded time for an init gate, check the
 * request, ask a handler, then log the outcome. Requests whose x-tt-dataflow-id metadata is not an
 * integer of at least 1024 are rejected. All other requests go to an optional response handler,
 * and success is the result when there is no handler. The outcome becomes a TTPOrbuResponse whose
 * elapsed time, trace records and debug log are filled in before it is returned. validateRequest
 * repeats the dataflow check and handler call without the gate wait or timing. The nested callback
 * types wrap the same no-op and log-error reactions that waitForLock accepts.
 */
package cyvidor

import java.util.UUID
import java.util.concurrent.TimeUnit
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.ITTPOrbuRequestPayload
import ttp.orbu.sdk.TTPOrbuResponse
import ttp.orbu.sdk.requestvalidator.OrbuResult
import cyvidor.InitGate.InitState

object OrbuRequestInterceptor {

    fun <T : ITTPOrbuRequestPayload> intercept(
        responseHandler: ResponseHandler?,
        request: ITTPOrbuRequest<T>,
    ): TTPOrbuResponse {
        val timeStart = System.currentTimeMillis()
        // Gathers the channel name, payload, errors and final response, and is logged once at the
        // end.
        val requestTracking = DebugLog(
            channelType = request.channel().name,
        )

        // Wrapped in lazy, so toChannelRequest runs only when something reads the value.
        requestTracking.setPayload(lazy {
            request.toChannelRequest(timeStart)
        })
        val providerArgs = Tracer
        // Taken before the gate wait and later passed as the start of the intercept trace record,
        // so that record's span includes the wait.
        val start = SessionIdProvider.getSessionId(providerArgs)
        // A broken gate or a timed-out wait only adds an error to the debug log; the request still
        // goes on to the dataflow check and validation.
        waitForLock(
            onReadyStatus = { /* no-op */ },
            onBrokenStatus = { reportActivationFailure(requestTracking) },
            onNotReadyStatusWithTimeout = { reportActivationTimeout(requestTracking) },
            onNotReadyStatusWithoutTimeout = { /* no-op */ },
        )
        // Read again after the wait and used for the validate trace record.
        val sessionId = SessionIdProvider.getSessionId(providerArgs)

        val dfid = request.metadata()["x-tt-dataflow-id"]
        // toIntOrNull turns a missing or non-numeric id into null, which fails the check; "1023"
        // is rejected and "1024" passes.
        val res: TTPOrbuResponse = if (isValidDataflowId(dfid?.toIntOrNull())) {
            // A failing validation is turned into a result by the handler itself
            val respondResult: OrbuResult = responseHandler?.let {
                // runCatching also catches exceptions from toChannelRequest, not only from
                // validate, since both run inside it.
                runCatching {
                    it.validate(request.toChannelRequest(timeStart), createDebugTracker())
                }.getOrElse { error -> it.onValidationError(error) }
            } ?: OrbuResult.Success

            // Recorded only on this branch, so a rejected request gets no validate trace record.
            Tracer.getCurrent().record("${request.channel().name}.validate", sessionId, false)
            TTPOrbuResponse.Builder()
                .statusCode(respondResult.code)
                .description(respondResult.reason)
                .request(request)
                .build()
        } else {
            val respondResult = OrbuResult.Rejected
            TTPOrbuResponse.Builder()
                .statusCode(respondResult.code)
                .description(respondResult.reason)
                .request(request)
                .build()
                .also { requestTracking.appendError("Invalid request with dfid ${dfid?.toIntOrNull()}") }
        }

        // Covers the gate wait, the handler call and response building; starting at 1000 ms and
        // reaching here at 1450 ms gives 450.
        res.timeSpent = System.currentTimeMillis() - timeStart
        // The label's dfid part is empty when the metadata has no id.
        Tracer.getCurrent().record("${request.channel().name}.intercept [${dfid?.toHexLiteral()?:""}]",start = start, appendMetrics = true)
        requestTracking.setResult(res)
        Logger.logi(requestTracking.toString(), "Interceptor")
        return res
    }

    /**
     * Uses the same dataflow check and handler call as intercept, but skips the gate wait, timing
     * and final logging; rejection errors go to the debug log the caller supplies.
     */
    fun <T : ITTPOrbuRequestPayload> validateRequest(
        responseHandler: ResponseHandler?,
        request: ITTPOrbuRequest<T>,
        timeStart: Long,
        requestTracking: DebugLog,
    ): TTPOrbuResponse {
        val sessionId = SessionIdProvider.getSessionId(Tracer)

        val dfid = request.metadata()["x-tt-dataflow-id"]
        val isValidDataflowId = isValidDataflowId(dfid?.toIntOrNull())
        return if (!isValidDataflowId) {
            val respondResult = OrbuResult.Rejected
            TTPOrbuResponse.Builder()
                .statusCode(respondResult.code)
                .description(respondResult.reason)
                .request(request)
                .build()
                .also { requestTracking.appendError("Invalid request with dfid ${dfid?.toIntOrNull()}") }
        } else {
            val respondResult: OrbuResult = responseHandler?.let {
                runCatching {
                    it.validate(request.toChannelRequest(timeStart), createDebugTracker())
                }.getOrElse { error -> it.onValidationError(error) }
            } ?: OrbuResult.Success
            Tracer.getCurrent().record("${request.channel().name}.validate", sessionId, false)

            TTPOrbuResponse.Builder()
                .statusCode(respondResult.code)
                .description(respondResult.reason)
                .request(request)
                .build()
        }
    }


    /**
     * Builds a new tracker on each call, but only while logging is enabled; otherwise the handler
     * receives null.
     */
    fun createDebugTracker(): ExecutionTraceLogger? {
        return if(Logger.isEnabled) ExecutionTraceLogger() else null
    }


    /**
     * Same as createDebugTracker, so each call returns a different tracker or null.
     */
    fun getTracker(): ExecutionTraceLogger? {
        return createDebugTracker()
    }

    fun reportActivationFailure(requestTracking: DebugLog) {
        requestTracking.appendError(ACTIVATION_FAILED)
    }

    fun reportActivationTimeout(requestTracking: DebugLog) {
        requestTracking.appendError(ACTIVATION_TIMEOUT)
    }

    /**
     * Null, negative ids and any id below 1024 all count as invalid.
     */
    fun isValidDataflowId(id: Int?): Boolean {
        val low = 1024
        return id != null && id >= low
    }

    /**
     * Calls exactly one callback per invocation. It calls ready if the gate was ready on first
     * read and broken if it is or becomes broken. It calls the timeout one if the await reports
     * false within timeoutMs, and the no-timeout one if init finished before or during the wait.
     */
    fun waitForLock(
        timeLock: InitGate = InitGate,
        timeoutMs: Long = 1500L,
        onReadyStatus: () -> Unit = {},
        onBrokenStatus: (String) -> Unit = {},
        onNotReadyStatusWithTimeout: (String) -> Unit = {},
        onNotReadyStatusWithoutTimeout: () -> Unit = {},
    ) {
        // The mark taken here lets the final trace record time the whole call, including any
        // blocking await.
        val start = Tracer.getCurrent().mark()
        when (timeLock.state) {
            InitState.Ready -> onReadyStatus()
            InitState.NotReady -> {
                timeLock.withLock {
                    // The state is read again under the lock, as init may have finished since.
                    // A timed-out wait marks the gate as broken for later requests
                    if (timeLock.state == InitState.Broken) {
                        onBrokenStatus(ACTIVATION_FAILED)
                    } else if (timeLock.state == InitState.Ready) {
                        onNotReadyStatusWithoutTimeout()
                    } else if (!timeLock.condition.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                        onNotReadyStatusWithTimeout(ACTIVATION_TIMEOUT)
                        timeLock.state = InitState.Broken
                    } else {
                        onNotReadyStatusWithoutTimeout()
                    }
                }
            }
            // Calls that find the gate already broken return at once without waiting.
            InitState.Broken -> onBrokenStatus(ACTIVATION_FAILED)
        }
        Tracer.getCurrent().record("lock.waitingForPredefineDataFlowInit", start, appendMetrics = false)
    }

    /**
     * Returns null when logging is off; otherwise a random UUID joined to the hex-formatted dfid,
     * or to "unknown" when there is none, so each call yields a new id.
     */
    fun <T : ITTPOrbuRequestPayload> generateRequestId(
        request: ITTPOrbuRequest<T>,
    ): String? {
        return if(Logger.isEnabled) {
            val dfid = request.metadata()["x-tt-dataflow-id"]
            "${UUID.randomUUID()}-dfid-${dfid?.toHexLiteral()?:"unknown"}"
        } else null
    }



    /** The callbacks of [OrbuRequestInterceptor.waitForLock] that the interceptors share. */
    object NoOpReadyCallback : () -> Unit {
        override fun invoke() {}
    }

    object NoOpBrokenCallback : () -> Unit {
        override fun invoke() {}
    }

    /** Notes in the request's log that the SDK failed to activate. */
    class FailActivationCallback(private val debugLog: DebugLog) : (String) -> Unit {
        /**
         * Appends whatever message waitForLock passes; as onBrokenStatus that is
         * ACTIVATION_FAILED.
         */
        override fun invoke(message: String) = debugLog.appendError(message)
    }

    /** Notes in the request's log that activation did not finish in time. */
    class FailActivationTimeoutCallback(private val debugLog: DebugLog) : (String) -> Unit {
        override fun invoke(message: String) = debugLog.appendError(message)
    }

    /** The ready callback under the name the web interceptor uses. */
    val ActivationCallback: () -> Unit get() = NoOpReadyCallback

    /**
     * These exact strings are what the debug log shows for a broken gate and a timed-out wait.
     */
    private const val ACTIVATION_FAILED = "Fail to Activate OrbuSdk"
    private const val ACTIVATION_TIMEOUT = "Fail to Activate OrbuSdk on time"
}

/** The network channel's interceptor as native validation calls it. */
typealias RequestInterceptor = NetworkInterceptor

/**
 * Top-level aliases let other code name the nested callback types without the
 * OrbuRequestInterceptor prefix.
 */
typealias NoOpReadyCallback = OrbuRequestInterceptor.NoOpReadyCallback
typealias NoOpBrokenCallback = OrbuRequestInterceptor.NoOpBrokenCallback
typealias FailActivationCallback = OrbuRequestInterceptor.FailActivationCallback
typealias FailActivationTimeoutCallback = OrbuRequestInterceptor.FailActivationTimeoutCallback
