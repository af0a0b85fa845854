/*
 * Base for rules that only apply to HTTP requests: execute passes HTTP requests to the subclass's
 * evaluateHttp, and any other request kind yields Undefined without calling it.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

abstract class HttpRule(
    opCode: OpCode,
    operands: List<UInt>
) : Instruction(opCode, operands) {

    override fun execute(
        runner: RequestRunner,
        context: RequestContext
    ): ComparisonResult {
        return when (val request = context.request) {
            is Request.Http -> evaluateHttp(runner, request)
            else -> ComparisonResult.Undefined
        }
    }

    abstract fun evaluateHttp(
        runner: RequestRunner,
        request: Request.Http
    ): ComparisonResult
}
