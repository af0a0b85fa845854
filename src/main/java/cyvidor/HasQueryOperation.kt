/*
 * An HTTP rule whose result comes from passing the query in the request details to fromPresence.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class HasQueryOperation(operands: List<UInt>) :
    HttpRule(OpCode.HasQuery, operands = operands) {
    override fun evaluateHttp(
        runner: RequestRunner,
        request: Request.Http
    ): ComparisonResult {
        return fromPresence(request.requestDetails.value.query)
    }
}
