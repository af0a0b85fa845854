/*
 * Intercepts system-API requests and answers each with a status code and description taken from an
 * OrbuResult. When the "systemAPI" feature is off, every request passes at once. Otherwise it
 * waits on the interceptor lock, checks the dataflow id from the request metadata, and hands
 * requests with a valid id to the code runtime, falling back to ValidatePassed when there is no
 * runtime or no result. Elapsed time is stored on the response, traces are recorded, and a debug
 * log with the outcome is written. shouldInterceptRequest also reports each request and its
 * response to SandboxTestManager.
 */
package cyvidor

import com.jalnemex.debug.SandboxTestManager
import ttp.orbu.sdk.ITTPOrbuInterceptor
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.ITTPOrbuSystemAPIRequestPayload
import ttp.orbu.sdk.TTPOrbuResponse
import ttp.orbu.sdk.requestvalidator.OrbuResult

class SystemApiInterceptor(private val graph: SandboxManager) : ITTPOrbuInterceptor<ITTPOrbuSystemAPIRequestPayload> {
    override fun getOrbuResult(): OrbuResult = OrbuResult.ValidatePassed

    override fun shouldInterceptRequest(request: ITTPOrbuRequest<out ITTPOrbuSystemAPIRequestPayload>): TTPOrbuResponse =
        interceptRequest(request).also { response -> SandboxTestManager.onCall(request, response) }

    private fun interceptRequest(request: ITTPOrbuRequest<out ITTPOrbuSystemAPIRequestPayload>): TTPOrbuResponse {
        var result: OrbuResult?
        val metadata = request.metadata()
        val requestedChannel = request.channel()
        // With the feature off, the request returns below without timing, tracing or a debug log.
        val enableLogger = ServiceLocator.features().isEnabled("systemAPI")
        val description: String?
        if (!enableLogger){
            //Return as valid
            result = OrbuResult.ValidatePassed
            description = result.reason
            LOGGER.logd("this feature systemAPI is disable" , tag = "Interceptor")
            return TTPOrbuResponse.Builder()
                .statusCode(result.code)
                .description(description)
                .request(request)
                .build()
        }

        val orbuCodeRuntime = graph.orbuCodeRuntime
        val startTime = System.currentTimeMillis()

        val requestDebugLog = DebugLog(
            channelType = requestedChannel.name
        ).apply {
            // Lazy, so the channel request for the log is only built if the payload is read.
            setPayload(lazy {
                request.toChannelRequest(startTime)
            })
        }
        // Taken before the lock wait, so the intercept trace includes the time spent waiting.
        val parentJobId = Tracer.currentTimestamp()
        // A broken or timed-out status only adds an error to the debug log; processing continues
        // either way.
        OrbuRequestInterceptor.waitForLock(
            onReadyStatus = {},
            onBrokenStatus = {
                requestDebugLog.appendError("Failed to create activation request: $it")
            },
            onNotReadyStatusWithTimeout = {
                requestDebugLog.appendError("Timeout activation request: $it")
            },
            onNotReadyStatusWithoutTimeout = {}
        )
        // Taken after the lock wait, so the validate trace covers validation alone.
        val traceStartTime = Tracer.currentTimestamp()
        // A non-numeric id such as "abc" becomes null before it is checked.
        val dataflowId = metadata["x-tt-dataflow-id"] as String?
        val dataflowIdInt = dataflowId?.toIntOrNull()

        val response: TTPOrbuResponse
        if(!OrbuRequestInterceptor.isValidDataflowId(dataflowIdInt)) {
            result = OrbuResult.DataFlowIDNotProvided
            description = result.reason
            val responseBuilder = TTPOrbuResponse.Builder()
                .statusCode(result.code)
                .description(description)
                .request(request)
            requestDebugLog.appendError("Invalid request with dfid $dataflowIdInt")
            response = responseBuilder.build()
        } else {
            result = null
            try {
                // With no runtime, result stays null and the finally block turns it into
                // ValidatePassed.
                orbuCodeRuntime?.let {
                    result = it.validateRequest(
                        request.toChannelRequest(startTime),
                        OrbuRequestInterceptor.createDebugTracker()
                    )
                }
            }catch (ex: Throwable){
                // The runtime maps any failure, including one thrown while building the channel
                // request, to a result.
                result = orbuCodeRuntime?.handleException(ex)
            }
            finally {
                result = result?:OrbuResult.ValidatePassed
            }

            Tracer.getInstance().trace(
                name = "${requestedChannel.name}.validate",
                parentJobId = traceStartTime
            )
            // After the finally block the result is non-null, and the cast narrows the nullable
            // var for the builder.
            result = result as OrbuResult
            val responseBuilder = TTPOrbuResponse.Builder()
                .statusCode(result.code)
                .description(result.reason)
                .request(request)
            response = responseBuilder.build()
        }

        // Covers the lock wait, the dataflow check and validation.
        response.timeSpent = System.currentTimeMillis() - startTime
        val dataFlowId = metadata["x-tt-dataflow-id"] as String?
        val traceName = "${requestedChannel.name}.intercept [${dataFlowId?.let { formatDataflowId(it) }.orEmpty()}]"
        // The trace name carries the formatted dataflow id, or empty brackets when the metadata
        // has none.
        Tracer.getInstance().trace(
            name = traceName,
            parentJobId = parentJobId,
            isLogged = true
        )

        // The debug log receives the final response and is written at info level.
        requestDebugLog.apply {
            setResult(response)
        }.also {
            LOGGER.logi(
                message = it.toString(),
                tag = "Interceptor"
            )
        }

        return response
    }
}
