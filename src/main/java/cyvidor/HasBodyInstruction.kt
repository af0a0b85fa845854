/*
 * Rule for HTTP requests that passes the request's body to evaluateBody and returns its
 * ComparisonResult.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class HasBodyInstruction(operands: List<UInt>) : HttpRule(OpCode.HasBody, operands) {
    override fun evaluateHttp(runner: RequestRunner, request: Request.Http): ComparisonResult {
        return evaluateBody(request.requestDetails.value.body)
    }
}
