/*
 * A script operation that produces a String: for HTTP requests, it returns the path from the
 * request details unchanged.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class PathCheckOperation(operands: List<UInt>) :
    ScriptOperation<String>(OpCode.PathCheck, operands = operands) {
    override fun evaluateHttp(
        runner: RequestRunner,
        request: Request.Http
    ): String {
        return request.requestDetails.value.path
    }
}
