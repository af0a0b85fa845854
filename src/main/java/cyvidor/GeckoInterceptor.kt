/*
 * Intercepts Gecko requests raised through the Orbu SDK and answers each with a TTPOrbuResponse.
 * shouldInterceptRequest delegates to interceptRequest and then reports the request and response
 * pair to SandboxTestManager. When the "gecko" feature is off, the request is allowed without
 * further checks. Otherwise the call blocks on a coroutine that waits for the SDK lock, checks the
 * dataflow id from the metadata, runs validateGeckoRequest, logs a DebugLog summary and records
 * the elapsed time through Tracer.
 */
package cyvidor

import com.jalnemex.debug.SandboxTestManager
import kotlinx.coroutines.runBlocking
import me.ele.lancet.base.annotations.ImplementedInterface
import me.ele.lancet.base.annotations.Insert
import ttp.orbu.sdk.ITTPOrbuGeckoRequestPayload
import ttp.orbu.sdk.ITTPOrbuInterceptor
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.TTPOrbuResponse
import ttp.orbu.sdk.requestvalidator.OrbuResult

class GeckoInterceptor : ITTPOrbuInterceptor<ITTPOrbuGeckoRequestPayload> {
    override fun getOrbuResult(): OrbuResult = OrbuResult.Allow

    @ImplementedInterface("ttp.orbu.sdk.ITTPOrbuInterceptor")
    @Insert(value = "shouldInterceptRequest")
    override fun shouldInterceptRequest(request: ITTPOrbuRequest<out ITTPOrbuGeckoRequestPayload>): TTPOrbuResponse {
        // The report to SandboxTestManager happens after the response is built, so it also sees
        // the Allow response from the feature-disabled path.
        return interceptRequest(request).also { response ->
            SandboxTestManager.onCall(request, response)
        }
    }

    private fun interceptRequest(request: ITTPOrbuRequest<out ITTPOrbuGeckoRequestPayload>): TTPOrbuResponse {
        // runBlocking holds the calling thread until the suspend check has finished, including the
        // wait for the SDK lock.
        return if (!ServiceLocator.features().isEnabled("gecko")) {
            (OrbuResult.Allow.let {
                TTPOrbuResponse.Builder()
                    .statusCode(it.code)
                    .description(it.reason)
                    .request(request)
                    .build()
            }).also {
                Logger.logd("this feature GECKO is disable", "Interceptor")
            }
        } else runBlocking { shouldInterceptCoroutine(request) }
    }

    private suspend fun shouldInterceptCoroutine(request: ITTPOrbuRequest<out ITTPOrbuGeckoRequestPayload>): TTPOrbuResponse {
        val debugLog = DebugLog(channelType = request.channel().name)
        val t = Tracer
        val l = SessionIdProvider.getSessionId(t)
        val dataFlowId: String? = request.metadata()["x-tt-dataflow-id"]
        // A missing header, or a value that is not a number such as "abc", gives null, and that
        // null is passed on to isValidDataflowId.
        val parsedDataflowId: Int? = dataFlowId?.toIntOrNull()

        // Wait until the SDK is activated
        OrbuRequestInterceptor.waitForLock(
            onReadyStatus = {},
            onBrokenStatus = { debugLog.appendError("Fail to Activate OrbuSdk") },
            onNotReadyStatusWithTimeout = { debugLog.appendError("Fail to Activate OrbuSdk on time") },
            onNotReadyStatusWithoutTimeout = {},
        )

        // The lock callbacks only append errors, so a failed or timed-out activation still reaches
        // this check and the validation after it.
        val result = if (!OrbuRequestInterceptor.isValidDataflowId(parsedDataflowId)) {
            OrbuResult.InvalidRequest.let {
                TTPOrbuResponse.Builder()
                    .statusCode(it.code)
                    .description(it.reason)
                    .request(request)
                    .build()
            }
                .also {
                    debugLog.appendError("Invalid request with dfid $parsedDataflowId")
                }
        } else {
            validateGeckoRequest(request).also {
                debugLog.setResult(it)
            }
        }

        Logger.logi(debugLog.toString(), "Interceptor")

        Tracer.getInstance().logDuration("${request.channel().name}.intercept [${request.metadata()["x-tt-dataflow-id"]?.let { formatDataflowId(it) } ?: ""}]", l, true)

        return result
    }
}
