package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class HeaderCheckOperation(
    operands: List<UInt>,
) : ScriptOperation<String>(OpCode.HeaderCheck, operands) {
    override fun evaluateHttp(
        runner: RequestRunner,
        request: Request.Http,
    ): String {
        // Looks up the header named by the operand in the request state.
        val state = request.requestDetails.value as GeckoRequestState
        // The cast throws ClassCastException when the state is not a GeckoRequestState. Nothing
        // here catches it.
        return state.headerValue(readStringOperand(runner, operandTwo))
    }
}
