/*
 * Intercepts SDK requests, gets an allow or deny status from the sandbox manager's code runtime,
 * and reports every response to a test manager. shouldInterceptRequest delegates to a private
 * worker, then hands the request and response to SandboxTestManager. The worker returns Success at
 * once when the "sdk" feature is off. Otherwise it waits on the shared interceptor lock, rejects
 * requests with an invalid dataflow id, and runs validation. It then records timing spans with
 * Tracer and logs a DebugLog summary.
 */
package cyvidor

import com.jalnemex.debug.SandboxTestManager
import ttp.orbu.sdk.ITTPOrbuInterceptor
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.ITTPOrbuSDKRequestPayload
import ttp.orbu.sdk.TTPOrbuResponse
import ttp.orbu.sdk.requestvalidator.OrbuResult

class SandboxInterceptor(
    private val graph: SandboxManager,
) : ITTPOrbuInterceptor<ITTPOrbuSDKRequestPayload> {

    override fun shouldInterceptRequest(request: ITTPOrbuRequest<out ITTPOrbuSDKRequestPayload>): TTPOrbuResponse {
        val response = shouldInterceptRequestTwin(request)
        // Runs after every decision, including the feature-disabled shortcut, so the test manager
        // sees each request once.
        SandboxTestManager.onCall(request, response)
        return response
    }

    override fun getOrbuResult(): OrbuResult = OrbuResult.Success

    private fun shouldInterceptRequestTwin(request: ITTPOrbuRequest<out ITTPOrbuSDKRequestPayload>): TTPOrbuResponse {
        // With the "sdk" feature disabled, the request passes with Success and no tracing, timing
        // or debug log is produced.
        if (ServiceLocator.features().isFeatureEnabled("sdk").not()
        ) return TTPOrbuResponse.Builder()
            .statusCode(OrbuResult.Success.code)
            .description(OrbuResult.Success.reason)
            .request(request).build().also {
                Logger.logd(
                    "this feature sdk is disable",
                    "Interceptor"
                )
            }

        val orbuRuntime = graph.orbuCodeRuntime
        val startTime = System.currentTimeMillis()
        val debugLog = DebugLog(channelType = request.channel().name)

        // Wrapped in lazy, so the channel request conversion runs only when the payload is first
        // read.
        debugLog.setPayload(lazy { request.toChannelRequest(startTime) })

        // This session id is read before waiting on the lock and tags the final intercept span.
        // The id read after the lock tags the validate span.
        val sessionId = Tracer.getCurrentSessionId()
        // Blocks until the interceptor's readiness is settled. The callbacks for the broken and
        // timed-out states receive debugLog so they can record into it, and execution continues to
        // validation once this returns.
        OrbuRequestInterceptor.waitForLock(
            onReadyStatus = OrbuRequestInterceptor.NoOpReadyCallback,
            onBrokenStatus = OrbuRequestInterceptor.FailActivationCallback(
                debugLog
            ),
            onNotReadyStatusWithTimeout = OrbuRequestInterceptor.FailActivationTimeoutCallback(
                debugLog
            ),
            onNotReadyStatusWithoutTimeout = OrbuRequestInterceptor.NoOpBrokenCallback
        )

        val postLockSessionId = Tracer.getCurrentSessionId()
        // A missing or non-numeric header yields null, which is then checked by isValidDataflowId.
        val dataflowId = request.metadata()["x-tt-dataflow-id"]?.toIntOrNull()
        val response = if (OrbuRequestInterceptor.isValidDataflowId(dataflowId).not()) {
            TTPOrbuResponse.Builder()
                .statusCode(OrbuResult.InvalidRequest.code)
                .description(OrbuResult.InvalidRequest.reason)
                .request(request)
                .build().also {
                    debugLog.appendError("Invalid request with dfid $dataflowId")
                }
        } else {
            // With no runtime loaded, for example after SystemCleaner sets it to null, the result
            // falls back to Success. A throw from validateRequest is turned into a result by the
            // runtime's handleException.
            val result = orbuRuntime?.let {
                runCatching {
                    it.validateRequest(
                        request.toChannelRequest(startTime),
                        OrbuRequestInterceptor.createDebugTracker()
                    )
                }.getOrElse { ex ->
                    it.handleException(ex)
                }
            } ?: OrbuResult.Success
            Tracer.getInstance().record("${request.channel().name}.validate", postLockSessionId)
            TTPOrbuResponse.Builder()
                .statusCode(result.code)
                .description(result.reason)
                .request(request)
                .build()
        }
        // Measured from startTime, which is taken before the lock, so timeSpent includes lock
        // waiting as well as validation.
        response.timeSpent = System.currentTimeMillis() - startTime
        // isTerminator closes the span opened under the pre-lock sessionId. The dataflow id is
        // shown as a hex literal, or as an empty string when the header is absent.
        Tracer.getInstance().record("${request.channel().name}.intercept [${request.metadata()["x-tt-dataflow-id"]?.toHexLiteral().orEmpty()}]", sessionId, isTerminator = true)
        debugLog.setResult(response)


        Logger.logi(debugLog.toString(), "Interceptor")
        return response
    }
}
