/*
 * HTTP rule that reports whether the request has a header named by the rule's first string
 * operand, turning that boolean into a ComparisonResult.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class HasHeaderOperator @Throws(RuleException::class) constructor(operands: List<UInt>) :
    HttpRule(OpCode.HasHeader, operands) {

    @Throws(RuleException::class)
    override fun evaluateHttp(
        runner: RequestRunner,
        request: Request.Http
    ): ComparisonResult {
        // This cast throws ClassCastException if the request details are not an
        // OriginalRequestContext.
        val geckoRequest = request.requestDetails as OriginalRequestContext
        val headerName = readFirstStringOperand(runner)
        return geckoRequest.hasHeader(headerName).fromBoolean()
    }
}
