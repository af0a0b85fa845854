/*
 * Reads a query parameter name from operandTwo and returns the request's first value for it, or
 * null when there is none.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class QueryParamValidation(operands: List<UInt>): ScriptOperation<String>(OpCode.QueryParamCheck, operands) {
    override fun evaluateHttp(data: RequestRunner, request: Request.Http): String? {
       return request.requestDetails.value.getQueryValues(readStringOperand(data, operandTwo))?.firstOrNull()
    }
}
