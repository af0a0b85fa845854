/*
 * Base for script operations that take a value from an HTTP or web-router request and compare it
 * with the value of operandThree. Subclasses supply the extraction, and web-router extraction
 * defaults to null, which yields Undefined.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

abstract class ScriptOperation<out T>(opCode: OpCode, operands: List<UInt>) : OperandInstruction(opCode, operands) {
    abstract fun evaluateHttp(runner: RequestRunner, request: Request.Http): T?
    open fun evaluateWebRouter(runner: RequestRunner, request: Request.WebRouter): T? = null

    override fun execute(
        runner: RequestRunner,
        context: RequestContext
    ): ComparisonResult =
        when (val request = context.request) {
            is Request.Http -> {
                // A null extraction returns Undefined before operandThree is evaluated; otherwise
                // ValueConverter.convert compares the actual value with the expected one.
                val actual = evaluateHttp(runner, request) ?: return ComparisonResult.Undefined
                val expected = runner.evaluate(this.operandThree, this.dataFlowTable, ValueConverter.defaultInstance())
                ValueConverter.convert(actual, expected)
            }

            is Request.WebRouter -> {
                val actual = evaluateWebRouter(runner, request) ?: return ComparisonResult.Undefined
                val expected = runner.evaluate(this.operandThree, this.dataFlowTable, ValueConverter.defaultInstance())
                ValueConverter.convert(actual, expected)
            }

            else -> ComparisonResult.Undefined
        }
}
