/*
 * Intercepts live-audio requests and answers each with a status code and description. When the
 * liveAudio feature is off, every request gets Success with no validation, tracing or info log.
 * Otherwise it waits on the shared interceptor lock and checks the x-tt-dataflow-id header. It
 * then runs the runtime's validateRequest when a runtime exists. For both outcomes it records the
 * time spent, a trace span and the result in a DebugLog.
 */
package cyvidor

import ttp.orbu.sdk.ITTPOrbuInterceptor
import ttp.orbu.sdk.ITTPOrbuLiveAudioRequestPayload
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.TTPOrbuResponse
import ttp.orbu.sdk.requestvalidator.OrbuResult

class LiveAudioInterceptor
constructor(private val graph: SdkHolder) :
    ITTPOrbuInterceptor<ITTPOrbuLiveAudioRequestPayload> {
    override fun shouldInterceptRequest(
        request: ITTPOrbuRequest<ITTPOrbuLiveAudioRequestPayload>,
    ): TTPOrbuResponse {
        // Feature off: the request passes as Success straight away, with only a debug line logged.
        return if (!ServiceLocator.features().isEnabled("liveAudio")
        ) {
            TTPOrbuResponse.Builder().let {
                val r = OrbuResult.Success
                it
                    .statusCode(r.code)
                    .description(r.reason)
                    .request(request)
                    .build()
                    .also { LOGGER.logd("this feature liveAudio is disable", TAG) }
            }
        } else {
            val liveAudioSlam = graph.orbuCodeRuntime
            val timestamp = System.currentTimeMillis()
            // The payload is lazy, so the channel request is built only if the log actually reads
            // it.
            val log = DebugLog(channelType = request.channel().name)
                .apply { this.setPayload(lazy { request.toChannelRequest(timestamp) }) }
            val tracer = Tracer
            // This span id is taken before the lock wait, so the final intercept span covers the
            // wait as well. interceptorSpanId is taken after it and covers only validation.
            val spanId = SessionIdProvider.getSessionId(tracer)
            // Both callbacks get the same log, so a broken or timed-out lock state is recorded in
            // the debug log written at the end.
            OrbuRequestInterceptor.waitForLock(onBrokenStatus = FailActivationCallback(log), onNotReadyStatusWithTimeout = FailActivationTimeoutCallback(log))

            val interceptorSpanId = SessionIdProvider.getSessionId(tracer)

            // A missing or non-numeric header yields null, which isValidDataflowId then judges
            // like any other value.
            val dfid = request.metadata()["x-tt-dataflow-id"]?.toIntOrNull()
            return if (!OrbuRequestInterceptor.isValidDataflowId(dfid)) {
                TTPOrbuResponse.Builder()
                    .apply {
                        val r = OrbuResult.InvalidRequest
                        statusCode(r.code)
                            .description(r.reason)
                            .request(request)
                    }
                    .build()
                    .also { log.appendError("Invalid request with dfid $dfid") }
            } else {
                // With a runtime, any exception from validateRequest is turned into a result by
                // its handleException. With no runtime, the request passes as Success.
                val d =
                    liveAudioSlam
                        ?.let { runCatching { liveAudioSlam.validateRequest(request.toChannelRequest(timestamp), OrbuRequestInterceptor.createDebugTracker()) }.getOrElse { t -> liveAudioSlam.handleException(t) } }
                        ?: run { OrbuResult.Success }
                Tracer.current().track(request.channel().name + ".validate", interceptorSpanId)
                TTPOrbuResponse.Builder()
                    .statusCode(d.code)
                    .description(d.reason)
                    .request(request)
                    .build()
            }.apply {
                    // This block applies to the response from either branch above, so the
                    // invalid-dfid response also gets timeSpent, an intercept trace entry and an
                    // info log of the result.
                    this.timeSpent = System.currentTimeMillis() - timestamp
                    Tracer.current()
                        .track(
                            "${request.channel().name}.intercept [${request.metadata()["x-tt-dataflow-id"]?.toHexLiteral().orEmpty()}]",
                            spanId,
                            true,
                        )
                    log.setResult(this@apply)

                    LOGGER.logi(log.toString(), TAG)
                }
        }
    }

    // Returns Success regardless of how any request was answered.
    override fun getOrbuResult(): OrbuResult {
        return OrbuResult.Success
    }

    companion object {
        private const val TAG = "Interceptor"
    }
}
