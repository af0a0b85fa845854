/*
 * Rule that checks whether an HTTP request carries the cookie name given by its first string
 * operand.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class CookieNameRule(operands: List<UInt>) : HttpRule(OpCode.HasCookieName, operands) {
    override fun evaluateHttp(runner: RequestRunner, request: Request.Http): ComparisonResult {
        return fromBoolean(request.requestDetails.value.containsCookieName(readFirstStringOperand(runner)))
    }
}
