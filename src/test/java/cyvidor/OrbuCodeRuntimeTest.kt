/*
 * Builds small programs with OrbuCodeProgram and runs them through ResponseHandlerImpl. Each check
 * wraps a GET on dataflow 4096, the id that the program's flow table maps to its first
 * instruction, and returns only the result code.
 */
package cyvidor

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig
import ttp.orbu.sdk.configuration.model.UnhandledReturnStrategy
import ttp.orbu.sdk.requestvalidator.OrbuResult
import ttp.orbu.sdk.requestvalidator.Request

/** The rule program interpreter over HTTP requests. */
@RunWith(RobolectricTestRunner::class)
class OrbuCodeRuntimeTest {

    /**
     * The unhandled strategy is Allow without a report, and the handler is enabled before any
     * request.
     */
    private fun runtime(content: String) = ResponseHandlerImpl(
        OrbuCodeConfig(1, content = content, orbuHash = "h", strategy = UnhandledReturnStrategy(OrbuResult.Allow, false)),
        null, null, emptyMap(), SampleBuffer(4),
    ).apply { setEnabled(true) }

    private fun ResponseHandler.check(url: String, headers: Map<String, List<String>> = emptyMap()) =
        validateRequest(RequestContext("network", Request.Http(4096, url, "GET", null, headers), 0L, emptyMap())).code

    @Test
    fun evaluatesRulesWithJumpsAndReturns() {
        // 1: more than 2 query values -> 1; 2: host outside 10.0.0.0/8 -> 1;
        // 3: with x-token jump over 4; 4: no token -> 1; 5: end -> unhandled (0)
        val program = OrbuCodeProgram.build(
            table = listOf(2, listOf("10.0.0.0/8"), "x-token"),
            flows = mapOf(4096 to 1),
            instructions = listOf(
                OrbuCodeProgram.instruction(OpCode.QueryParamCount, ControlFlow.ReturnCodeIf, ComparisonResult.OrderedDescending, operandB = 1, operands = listOf(0, 0, 0, 0)),
                OrbuCodeProgram.instruction(OpCode.HostCIDRCheck, ControlFlow.ReturnCodeIf, ComparisonResult.True, EqualityType.NotEqual, 1, listOf(1)),
                OrbuCodeProgram.instruction(OpCode.HasHeader, ControlFlow.JumpIf, ComparisonResult.True, operandB = 2, operands = listOf(2)),
                OrbuCodeProgram.instruction(OpCode.HasBody, ControlFlow.ReturnCodeIf, ComparisonResult.AnyResult, operandB = 1),
                OrbuCodeProgram.instruction(OpCode.BlockEnd),
            ),
        )
        val runtime = runtime(program)
        val token = mapOf("x-token" to listOf("t"))
        assertEquals(0, runtime.check("http://10.1.2.3/a?x=1", token))
        assertEquals(1, runtime.check("http://10.1.2.3/a?x=1&y=2&z=3", token))
        assertEquals(1, runtime.check("http://192.168.0.1/a", token))
        assertEquals(1, runtime.check("http://10.1.2.3/a"))
    }

    @Test(expected = OperationException::class)
    fun rejectsAProgramWhoseFlowLeavesIt() {
        // The flow starts at index 9, but the program holds only the header and one BlockEnd, so
        // building the handler throws.
        runtime(OrbuCodeProgram.build(listOf("x"), mapOf(4096 to 9), listOf(OrbuCodeProgram.instruction(OpCode.BlockEnd))))
    }
}
