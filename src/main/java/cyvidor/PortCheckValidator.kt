/*
 * Evaluates a port-check script operation on an HTTP request by returning the port from the
 * request's details.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class PortCheckValidator(operands: List<UInt>) : ScriptOperation<Int>(
        opCode = OperationType.PortCheck,
        operands = operands
) {

    override fun evaluateHttp(
            runner: RequestRunner,
            request: Request.Http,
    ): Int {
        return request.requestDetails.value.port
    }
}
