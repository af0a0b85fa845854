/*
 * Script operation that returns the request's scheme for HTTP and web-router requests alike, read
 * from the GeckoRequestState in the request details, or an empty string when it is absent.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class SchemeCheck(operands: List<UInt>) : ScriptOperation<String>(
    opCode = OpCode.SchemeCheck,
    operands = operands
) {
    override fun evaluateHttp(runner: RequestRunner, request: Request.Http): String =
        (request.requestDetails.value as GeckoRequestState).scheme.orEmpty()

    override fun evaluateWebRouter(runner: RequestRunner, request: Request.WebRouter): String =
        (request.requestDetails.value as GeckoRequestState).scheme.orEmpty()

}
