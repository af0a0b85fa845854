/*
 * Checks an HTTP request's port by passing it to the evaluate method inherited from HttpRule.
 */
package cyvidor

import kotlin.UInt

import ttp.orbu.sdk.requestvalidator.Request

class HasPortOperation(operands: List<UInt>) : HttpRule(OpCode.HasPort, operands) {
    override fun evaluateHttp(runner: RequestRunner, request: Request.Http): ComparisonResult {
        return this.evaluate(request.requestDetails.port())
    }
}
