/*
 * Intercepts live SEI requests. When the liveSei feature is off, it returns an Allowed response at
 * once. Otherwise it waits for the interceptor lock, reads a dataflow id from the request metadata
 * and, if that id is valid, validates the request through the sandbox's code runtime. Every path
 * builds a TTPOrbuResponse from an OrbuResult's code and reason, and shouldInterceptRequest hands
 * each response and its request to SandboxTestManager.onCall. The enabled path also records time
 * spent, emits trace entries and logs a debug line.
 */
package cyvidor

import com.jalnemex.debug.SandboxTestManager
import ttp.orbu.sdk.ITTPOrbuInterceptor
import ttp.orbu.sdk.ITTPOrbuLiveSEIRequestPayload
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.TTPOrbuResponse
import ttp.orbu.sdk.requestvalidator.OrbuResult

public class LiveSeiInterceptor(
    val graph: SandboxManager,
) : ITTPOrbuInterceptor<ITTPOrbuLiveSEIRequestPayload> {
    override fun getOrbuResult(): OrbuResult = OrbuResult.Allowed

    override fun shouldInterceptRequest(
        request: ITTPOrbuRequest<out ITTPOrbuLiveSEIRequestPayload>
    ): TTPOrbuResponse =
        interceptRequest(request).also { response -> SandboxTestManager.onCall(request, response) }

    private fun interceptRequest(
        request: ITTPOrbuRequest<out ITTPOrbuLiveSEIRequestPayload>
    ): TTPOrbuResponse {
        // The disabled path returns before any timing, tracing or debug logging.
        if (!ServiceLocator.features().isEnabled("liveSei")) {
            val disabledResult = OrbuResult.Allowed

            return TTPOrbuResponse.Builder()
                .statusCode(disabledResult.code)
                .description(disabledResult.reason)
                .request(request)
                .build()
                .also {
                    Logger2.logw("this feature liveSei is disable", "Interceptor")
                }
        }

        val runtime = graph.orbuCodeRuntime
        val requestStart = System.currentTimeMillis()
        // enabled is left at its default of false, so this tracker ignores the payload, errors and
        // result, and its toString is empty.
        val debugTracker =
            DebugLog(channelType = request.channel().name)
                .apply { setPayload(lazy { request.toChannelRequest(requestStart) }) }

        // This session id is taken before the lock wait, so the final intercept trace covers the
        // wait; the id taken after the wait is used for the validate trace.
        val ttpSessionId = Tracer.getSessionId()
        OrbuRequestInterceptor.waitForLock(
            onReadyStatus = {},
            onBrokenStatus = { debugTracker.appendError(it) },
            onNotReadyStatusWithTimeout = { debugTracker.appendError(it) },
            onNotReadyStatusWithoutTimeout = {},
        )
        val bridgeWrapperSessionId = Tracer.getSessionId()
        // The header is parsed as a decimal Int, so a missing or non-numeric value becomes null,
        // and isValidDataflowId then judges that null.
        val dataflowId =
            request.metadata()["x-tt-dataflow-id"]?.toIntOrNull()

        val ttpResponse: TTPOrbuResponse =
            when {
                !OrbuRequestInterceptor.isValidDataflowId(dataflowId) -> {
                    val invalidResult = OrbuResult.InvalidRequest

                    TTPOrbuResponse.Builder()
                        .statusCode(invalidResult.code)
                        .description(invalidResult.reason)
                        .request(request)
                        .build()
                        .also {
                            debugTracker.appendError("Invalid request with dfid $dataflowId")
                        }
                }
                else -> {
                    // Without a runtime, or when validation yields nothing, the request is let through
                    val channelResponse =
                        if (runtime != null) {
                            // Any exception from conversion or validation goes to
                            // runtime.handleException, and a null from either validateRequest or
                            // handleException falls back to Allowed.
                            runCatching {
                                val requestToValidate = request.toChannelRequest(requestStart)
                                // This local tracker shadows the outer one, so details from
                                // validation never reach the line logged at the end.
                                val debugTracker = OrbuRequestInterceptor.createDebugTracker()
                                runtime.validateRequest(requestToValidate, debugTracker)
                            }
                                .getOrElse { runtime.handleException(it) }
                                ?: OrbuResult.Allowed
                        } else {
                            OrbuResult.Allowed
                        }

                    Tracer.getInstance()
                        .trace("${request.channel().name}.validate", bridgeWrapperSessionId)

                    TTPOrbuResponse.Builder()
                        .statusCode(channelResponse.code)
                        .description(channelResponse.reason)
                        .request(request)
                        .build()
                }
            }

        // The elapsed time runs from requestStart, so it includes the lock wait and the
        // validation.
        ttpResponse.timeSpent = System.currentTimeMillis() - requestStart

        Tracer.getInstance()
            .trace(
                "${request.channel().name}.intercept [${request.metadata()["x-tt-dataflow-id"]?.toHexLiteral().orEmpty()}]",
                ttpSessionId,
                true,
            )

        debugTracker.setResult(ttpResponse)
        Logger2.logd(debugTracker.toString(), "Interceptor")

        return ttpResponse
    }
}
