/*
 * Drives the SDK through its public entry. Each test first activates it with a callback, then
 * installs a one-rule program through the config holder and sandbox manager, and then takes the
 * network channel's first interceptor. Results are compared as status codes: Allow for an
 * unmatched host, Deny for the blocked one, and Rejected for a dataflow id with no flow. Once the
 * SDK is disabled, the blocked host gets Allow. The last test also reads the tracer's timing of an
 * intercept.
 */
package ttp.orbu.sdk

import cyvidor.ComparisonResult
import cyvidor.ControlFlow
import cyvidor.OpCode
import cyvidor.OrbuCodeHolder
import cyvidor.OrbuCodeProgram
import cyvidor.SandboxManager2
import cyvidor.Tracer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig
import ttp.orbu.sdk.configuration.model.UnhandledReturnStrategy
import ttp.orbu.sdk.init.TTPOrbuActiveResult
import ttp.orbu.sdk.init.TTPOrbuContext
import ttp.orbu.sdk.init.TTPOrbusActiveCallback
import ttp.orbu.sdk.netnative.TTPOrbuNetworkCaller
import ttp.orbu.sdk.netnative.TimeInUs
import ttp.orbu.sdk.requestvalidator.OrbuResult

/** Activation from the SDK's entry, then requests on the network channel under a rule program. */
@RunWith(RobolectricTestRunner::class)
class OrbuSdkTest {

    private fun activate(state: TTPOrbuSdk.OrbuState = TTPOrbuSdk.OrbuState.ENABLE): TTPOrbuActiveResult {
        // The callback is expected to run before activateOrbu returns; otherwise outcome stays
        // null and the helper fails.
        var outcome: TTPOrbuActiveResult? = null
        val context = TTPOrbuContext("US", "1001", "2002", "COLD_BOOT", RuntimeEnvironment.getApplication(), JSONObject())
        TTPOrbuSdk.activateOrbu(state, context, object : TTPOrbusActiveCallback {
            override fun response(result: TTPOrbuActiveResult) {
                outcome = result
            }
        })
        return outcome ?: error("no callback")
    }

    /**
     * A GET with no headers or body; the dataflow id travels in the metadata, and the program
     * picks its flow by that id.
     */
    private fun request(url: String, dfid: String) = object : ITTPOrbuRequest<ITTPOrbuNetworkRequestPayload> {
        override fun channel() = Channel.NETWORK
        override fun metadata() = mapOf("x-tt-dataflow-id" to dfid)
        override fun description(): String? = null
        override fun payload() = object : ITTPOrbuNetworkRequestPayload {
            override fun url() = url
            override fun method() = "GET"
            override fun headers(): Map<String, List<String>>? = null
            override fun data(): ByteArray? = null
        }
    }

    /** Flow 4096: host "tracker.example" returns 1 (blocked); anything else ends unhandled (allowed). */
    private fun blockTracker(): ITTPOrbuInterceptor<ITTPOrbuNetworkRequestPayload> {
        // Only dataflow id 4096 has a flow, which the request under id 12 below relies on.
        val program = OrbuCodeProgram.build(
            table = listOf("tracker.example"),
            flows = mapOf(4096 to 1),
            instructions = listOf(
                OrbuCodeProgram.instruction(OpCode.HostCheck, ControlFlow.ReturnCodeIf, ComparisonResult.True, operandB = 1, operands = listOf(0, 0, 0)),
                OrbuCodeProgram.instruction(OpCode.BlockEnd),
            ),
        )
        // The Allow strategy decides the verdict for a request that reaches the block end without
        // a return code.
        OrbuCodeHolder().setConfig(OrbuCodeConfig(2, content = program, orbuHash = "test", strategy = UnhandledReturnStrategy(OrbuResult.Allow, false)))
        // Tells the sandbox manager the OrbuCode config is loaded, so the program set just above
        // is taken up before the interceptor is fetched.
        SandboxManager2.instance.onConfigLoaded(ConfigType.OrbuCode)
        @Suppress("UNCHECKED_CAST")
        return TTPOrbuSdk.interceptorsMap().getValue(Channel.NETWORK).first() as ITTPOrbuInterceptor<ITTPOrbuNetworkRequestPayload>
    }

    @Test
    fun passesAndBlocksNetworkRequestsByTheRuleProgram() {
        activate()
        val network = blockTracker()
        // The cdn host misses the check and ends unhandled, so the strategy allows it. The tracker
        // host matches and is denied. The same cdn URL under id 12, which has no flow, is
        // rejected.
        assertEquals(OrbuResult.Allow.code, network.shouldInterceptRequest(request("https://cdn.example/a.js", "4096")).statusCode)
        assertEquals(OrbuResult.Deny.code, network.shouldInterceptRequest(request("https://tracker.example/p", "4096")).statusCode)
        assertEquals(OrbuResult.Rejected.code, network.shouldInterceptRequest(request("https://cdn.example/a.js", "12")).statusCode)
        // A request the native validator leaves unhandled comes back up through the same program.
        val verdict = TTPOrbuNetworkCaller.processNativeRequest("GET", "https://tracker.example/p", emptyMap(), ByteArray(0),
            mapOf("x-tt-dataflow-id" to "4096"), TimeInUs(), arrayOf(), Any())
        assertEquals(OrbuResult.Deny.code, verdict)
    }

    @Test
    fun aDisabledSdkLetsEveryRequestThrough() {
        activate()
        val network = blockTracker()
        assertEquals(OrbuResult.Deny.code, network.shouldInterceptRequest(request("https://tracker.example/p", "4096")).statusCode)
        // Activating again with DISABLE turns the earlier Deny for the same request into Allow,
        // with the program still installed.
        activate(TTPOrbuSdk.OrbuState.DISABLE)
        assertEquals(OrbuResult.Allow.code, network.shouldInterceptRequest(request("https://tracker.example/p", "4096")).statusCode)
    }

    /** An intercept is timed from its own start, not from whatever span the tracer started last. */
    @Test
    fun timesAnInterceptFromItsOwnStart() {
        activate()
        val network = blockTracker()
        Thread.sleep(1000) // the configs' background fetch ends
        // A span started here, followed by 300 ms of sleep, would make the intercept read at least
        // 300 ms if timed from this start.
        Tracer.startTrace()
        Thread.sleep(300)
        network.shouldInterceptRequest(request("https://cdn.example/a.js", "4096"))
        // The key names the flow in hex: 0x1000 is 4096, the dataflow id the request carried.
        val took = Tracer.getInstance().metrics().getValue("NETWORK.intercept [0x1000]")
        // A time under 300 ms shows the intercept was timed from its own start. The message prints
        // the measured time if the check fails.
        assertTrue("took $took ms", took < 300)
    }
}
