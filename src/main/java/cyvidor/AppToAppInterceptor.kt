/*
 * Intercepts app-to-app requests and answers each one with a response that carries a status code
 * and a reason. When the "apptoapp" feature is on, it waits for the interceptor lock and rejects
 * requests whose dataflow id fails the check. Otherwise the code runtime validates the request,
 * and one span is recorded for validation and another for the whole interception. A debug log
 * collects the payload, any errors and the final response before it is written out. When the
 * feature is off, a default response is built directly, and in both cases the response goes to
 * SandboxTestManager.onCall before it is returned.
 */
package cyvidor

import com.jalnemex.debug.SandboxTestManager
import ttp.orbu.sdk.ITTPOrbuAppToAppRequestPayload
import ttp.orbu.sdk.ITTPOrbuInterceptor
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.TTPOrbuResponse
import ttp.orbu.sdk.requestvalidator.OrbuResult

class AppToAppInterceptor(
    val graph: SandboxManager2
) : ITTPOrbuInterceptor<ITTPOrbuAppToAppRequestPayload>
{
    override fun shouldInterceptRequest(
        request: ITTPOrbuRequest<ITTPOrbuAppToAppRequestPayload>
    ): TTPOrbuResponse
    {
        // The flag is read on every call, so turning it off skips the lock wait, the tracing and
        // the validation together.
        val r = if (ServiceLocator.features().isEnabled("apptoapp"))
        {
            val orbuCodeRuntime = graph.orbuCodeRuntime
            val startAt = System.currentTimeMillis()
            val debugLog = DebugLog(channelType = request.channel().name).apply {
                // The payload is lazy, so the request is converted only if the debug log reads it.
                setPayload(lazy {
                    request.toChannelRequest(startAt)
                })
            }
            // This id is taken before the lock wait, so the intercept span covers that wait, while
            // the id taken after it starts the validate span, which leaves it out.
            val initSpanId = Tracer.getCurrentSessionId()
            // Only the broken and timed-out callbacks get the debug log; the ready and no-timeout
            // cases use no-op callbacks.
            OrbuRequestInterceptor.waitForLock(
                onReadyStatus = NoOpReadyCallback,
                onBrokenStatus = FailActivationCallback(debugLog),
                onNotReadyStatusWithTimeout = FailActivationTimeoutCallback(debugLog),
                onNotReadyStatusWithoutTimeout = NoOpBrokenCallback,
            )
            val startSpanId = Tracer.getCurrentSessionId()
            // A missing or non-numeric header gives null, and that null is passed to
            // isValidDataflowId unchanged.
            val requestDfId = request.metadata()["x-tt-dataflow-id"]?.toIntOrNull()
            when
            {
                !OrbuRequestInterceptor.isValidDataflowId(requestDfId) ->
                {
                    // This branch records no validate span, only the intercept span below.
                    val result = OrbuResult.Invalid
                    TTPOrbuResponse.Builder()
                        .statusCode(result.code)
                        .description(result.reason)
                        .request(request)
                        .build()
                        .apply { debugLog.appendError("Invalid request with dfid $requestDfId") }
                }

                else ->
                {
                    val result: OrbuResult
                    if (orbuCodeRuntime != null)
                    {
                        // A failing validation is turned into a result by the runtime itself
                        result = kotlin.runCatching {
                            orbuCodeRuntime.validateRequest(
                                request = ChannelRequestMapper.toChannelRequest(
                                    request,
                                    startAt
                                ),
                                debugTracker = OrbuRequestInterceptor.createDebugTracker(),
                            )
                        }.let {
                            // handleException maps a thrown error to a result. If it yields null,
                            // getOrNull is also null because the call failed, so Default is used,
                            // just as when validation itself returns null.
                            it.exceptionOrNull()
                                ?.let { e -> orbuCodeRuntime.handleException(e) }
                                ?: it.getOrNull()
                                ?: OrbuResult.Default
                        }
                    }
                    else
                    {
                        result = OrbuResult.Default
                    }
                    Tracer.getInstance().recordSpan(
                        spanName = "${request.channel().name}.validate",
                        startSpanId = startSpanId,
                    )
                    TTPOrbuResponse.Builder()
                        .statusCode(result.code)
                        .description(result.reason)
                        .request(request)
                        .build()
                }
            }.apply {
                // This is measured from startAt, so the lock wait is included.
                timeSpent = System.currentTimeMillis() - startAt
                // The raw header is hex-formatted into the span name, which leaves empty brackets
                // when the header is absent.
                Tracer.getInstance().recordSpan(
                    spanName = "${request.channel().name}.intercept [${
                        request.metadata()["x-tt-dataflow-id"]
                            ?.hex()
                            .orEmpty()
                    }]",
                    startSpanId = initSpanId,
                    isSuccess = true,
                )
                // This is set after timeSpent, so the logged result includes the timing.
                debugLog.setResult(this)
                Logger.log(debugLog.toString(), "Interceptor")
            }
        }
        else
        {
            TTPOrbuResponse.Builder()
                .statusCode(OrbuResult.Default.code)
                .description(OrbuResult.Default.reason)
                .request(request)
                .build()
                .apply {
                    Logger.d("this feature apptoapp is disable", "Interceptor")
                }
        }
        SandboxTestManager.onCall(
            request,
            r
        )
        return r
    }

    /**
     * Returns Default whatever requests have been handled.
     */
    override fun getOrbuResult(): OrbuResult
    {
        return OrbuResult.Default
    }
}
