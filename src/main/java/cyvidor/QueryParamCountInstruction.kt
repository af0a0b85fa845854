/*
 * Script operation that yields the number of query parameters recorded on an HTTP request's
 * details.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class QueryParamCountInstruction(operands: List<UInt>) : ScriptOperation<Int>(OpCode.QueryParamCount, operands) {
    override fun evaluateHttp(
        runner: RequestRunner,
        request: Request.Http
    ): Int = request.requestDetails.value.queryParamCount
}
