/*
 * Decides whether a web request is allowed and returns a TTPOrbuResponse built from an OrbuResult
 * code and reason. shouldInterceptRequest goes through the companion's
 * lancetShouldInterceptRequest, which runs interceptWebRequest and then passes the request and
 * response to SandboxTestManager. When the "web" feature is enabled, interceptWebRequest waits on
 * OrbuRequestInterceptor's lock and rejects an invalid dataflow id. Otherwise it runs the sandbox
 * manager's orbuCodeRuntime and falls back to ALLOW. Each enabled call records Tracer spans, its
 * elapsed time and a DebugLog.
 */
package cyvidor

import com.jalnemex.debug.SandboxTestManager
import me.ele.lancet.base.annotations.ImplementedInterface
import me.ele.lancet.base.annotations.Insert
import ttp.orbu.sdk.ITTPOrbuInterceptor
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.ITTPOrbuWebRequestPayload
import ttp.orbu.sdk.TTPOrbuResponse
import ttp.orbu.sdk.requestvalidator.OrbuResult

class WebRequestInterceptor(
    val graph: SandboxManager,
) : ITTPOrbuInterceptor<ITTPOrbuWebRequestPayload> {

    fun interceptWebRequest(request: ITTPOrbuRequest<out ITTPOrbuWebRequestPayload>): ttp.orbu.sdk.TTPOrbuResponse {
        val checkOrBuildHandlerOutcome: ttp.orbu.sdk.TTPOrbuResponse
        val shouldIntercept: ttp.orbu.sdk.TTPOrbuResponse
        // With the feature off, the request is allowed at once, with no lock wait, tracing or
        // timing.
        val isEnabled = ServiceLocator.features().isEnabled("web")
        if (!isEnabled) {
            shouldIntercept = ttp.orbu.sdk.TTPOrbuResponse.Builder()
                .statusCode(OrbuResult.ALLOW.code)
                .description(OrbuResult.ALLOW.reason)
                .request(request)
                .build()
            Logger.logd("this feature web is disable", "Interceptor")
        } else {
            val orbuCodeRuntime = this.graph.orbuCodeRuntime
            val currentTimeMillis = System.currentTimeMillis()
            val debugLog = DebugLog(channelType = request.channel().name)
            // The payload is wrapped in lazy, so the request is converted only if the log actually
            // reads it.
            debugLog.setPayload(lazy { request.toChannelRequest(currentTimeMillis) })
            // This id is taken before the lock wait, so the intercept span tracked at the end
            // covers the wait. The id taken after the wait is used for the validate span.
            val interceptSessionId = SessionIdProvider.getSessionId(Tracer)
            OrbuRequestInterceptor.waitForLock(
                onReadyStatus = OrbuRequestInterceptor.ActivationCallback,
                onBrokenStatus = OrbuRequestInterceptor.FailActivationCallback(debugLog),
                onNotReadyStatusWithTimeout = OrbuRequestInterceptor.FailActivationTimeoutCallback(debugLog),
                onNotReadyStatusWithoutTimeout = OrbuRequestInterceptor.NoOpBrokenCallback
            )
            val validateSessionId = SessionIdProvider.getSessionId(Tracer)
            val dataflowIdHeader = request.metadata()["x-tt-dataflow-id"]
            // A missing or non-numeric header gives null: for example "12" gives 12 and "abc"
            // gives null. Whether null is accepted is decided by isValidDataflowId.
            val dataflowId = if (dataflowIdHeader != null) dataflowIdHeader.toIntOrNull() else null
            if (!OrbuRequestInterceptor.isValidDataflowId(dataflowId)) {
                checkOrBuildHandlerOutcome = TTPOrbuResponse.Builder()
                    .statusCode(OrbuResult.INVALID_DATAFLOW_ID.code)
                    .description(OrbuResult.INVALID_DATAFLOW_ID.reason)
                    .request(request)
                    .build()
                debugLog.appendError("Invalid request with dfid $dataflowId")
            } else {
                val runWithSanitizedRequest: OrbuResult = if (orbuCodeRuntime != null) {
                    runCatching {
                        orbuCodeRuntime.runWithSanitizedRequest(
                            ChannelRequestMapper.toChannelRequest(request, currentTimeMillis),
                            OrbuRequestInterceptor.createDebugTracker()
                        )
                    }.getOrElse { orbuCodeRuntime.handleFailure(it) } ?: OrbuResult.ALLOW
                } else {
                    OrbuResult.ALLOW
                }
                Tracer.current().track("${request.channel().name}.validate", validateSessionId)
                checkOrBuildHandlerOutcome = ttp.orbu.sdk.TTPOrbuResponse.Builder().statusCode(
                    runWithSanitizedRequest.code
                ).description(runWithSanitizedRequest.reason).request(request).build()
            }
            // Measured from the timestamp taken before the lock wait, so timeSpent includes the
            // wait as well as validation.
            checkOrBuildHandlerOutcome.timeSpent = System.currentTimeMillis() - currentTimeMillis
            val current = Tracer.current()
            shouldIntercept = checkOrBuildHandlerOutcome
            // The label embeds the formatted dataflow header, for example "<channel>.intercept
            // [...]". When the header is absent the brackets are empty.
            current.track(
                "${request.channel().name}.intercept [${request.metadata()["x-tt-dataflow-id"]?.let { formatDataflowId(it) } ?: ""}]",
                interceptSessionId,
                true
            )
            debugLog.setResult(checkOrBuildHandlerOutcome)
            Logger.logi(debugLog.toString(), "Interceptor")
        }
        return shouldIntercept
    }

    companion object {
        @ImplementedInterface(`value` = ["ttp.orbu.sdk.ITTPOrbuInterceptor"])
        @Insert(`value` = "shouldInterceptRequest")
        @JvmStatic
        fun lancetShouldInterceptRequest(interceptor: WebRequestInterceptor, request: ITTPOrbuRequest<out ITTPOrbuWebRequestPayload>): ttp.orbu.sdk.TTPOrbuResponse {
            val shouldIntercept = interceptor.interceptWebRequest(request)
            SandboxTestManager.onCall(request, shouldIntercept)
            return shouldIntercept
        }
    }

    /**
     * Always ALLOW, regardless of what interceptWebRequest decides for individual requests.
     */
    override fun getOrbuResult(): OrbuResult {
        return OrbuResult.ALLOW
    }

    /**
     * Routing through the companion means the SandboxTestManager.onCall report happens on every
     * call.
     */
    override fun shouldInterceptRequest(request: ITTPOrbuRequest<out ITTPOrbuWebRequestPayload>): ttp.orbu.sdk.TTPOrbuResponse {
        return lancetShouldInterceptRequest(this, request)
    }
}
