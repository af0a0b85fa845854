/*
 * Four interceptors, one per channel (network, web router, settings and live video), share one
 * decision path in ChannelInterceptor and differ only in payload type and channel. The feature
 * name checked is the channel's string form. SandboxTestManager sees each request with its
 * response, whichever branch produced it. SdkInterceptor is another name for SandboxInterceptor.
 */
package cyvidor

import com.jalnemex.debug.SandboxTestManager
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuInterceptor
import ttp.orbu.sdk.ITTPOrbuLiveVideoRequestPayload
import ttp.orbu.sdk.ITTPOrbuNetworkRequestPayload
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.ITTPOrbuRequestPayload
import ttp.orbu.sdk.ITTPOrbuSettingsRequestPayload
import ttp.orbu.sdk.ITTPOrbuWebRouterRequestPayload
import ttp.orbu.sdk.TTPOrbuResponse
import ttp.orbu.sdk.requestvalidator.OrbuResult

/**
 * An interceptor for one channel: when the channel's feature switch is off every request passes;
 * otherwise [OrbuRequestInterceptor.intercept] waits for activation, checks the dataflow id and runs
 * the rule program. Every response goes to SandboxTestManager before it is returned.
 */
abstract class ChannelInterceptor<RP : ITTPOrbuRequestPayload>(
    private val graph: SandboxManager2,
    private val channel: Channel,
) : ITTPOrbuInterceptor<RP> {

    override fun shouldInterceptRequest(request: ITTPOrbuRequest<out RP>): TTPOrbuResponse {
        val feature = channel.channelToString()
        // Checked on every request, so switching a feature takes effect at the next call without
        // rebuilding the interceptor.
        val response = if (ServiceLocator.features().isEnabled(feature)) {
            OrbuRequestInterceptor.intercept(graph.orbuCodeRuntime, request)
        } else {
            // The disabled path builds an Allowed response itself, carrying the request, and logs
            // it at debug level; no rule program runs.
            TTPOrbuResponse.Builder()
                .statusCode(OrbuResult.Allowed.code)
                .description(OrbuResult.Allowed.reason)
                .request(request)
                .build()
                .also { Logger.logd("this feature $feature is disable", "Interceptor") }
        }
        SandboxTestManager.onCall(request, response)
        return response
    }
}

class NetworkInterceptor(graph: SandboxManager2) :
    ChannelInterceptor<ITTPOrbuNetworkRequestPayload>(graph, Channel.NETWORK)

class WebRouterInterceptor(graph: SandboxManager2) :
    ChannelInterceptor<ITTPOrbuWebRouterRequestPayload>(graph, Channel.WEB_ROUTER)

class SettingsInterceptor(graph: SandboxManager2) :
    ChannelInterceptor<ITTPOrbuSettingsRequestPayload>(graph, Channel.SETTINGS)

class LiveVideoInterceptor(graph: SandboxManager2) :
    ChannelInterceptor<ITTPOrbuLiveVideoRequestPayload>(graph, Channel.LIVE_VIDEO)

typealias SdkInterceptor = SandboxInterceptor
