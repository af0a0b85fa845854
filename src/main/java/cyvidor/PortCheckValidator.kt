package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

internal class PortCheckValidator(operands: List<UInt>) : Operation<Int>(
        operationType = OperationType.PortCheck,
        operands = operands
) {

    override fun evaluate(
            runner: RequestRunner,
            request: Request.Http,
    ): Int {
        // The result is the port from the request's details. Operands are only passed to
        // Operation.
        return request.requestDetails.value.port
    }
}
