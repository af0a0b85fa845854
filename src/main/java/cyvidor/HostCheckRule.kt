/*
 * Operation that yields the request host as a nullable string, for both HTTP and WebRouter
 * requests.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class HostCheckRule(operands: List<UInt>) : ScriptOperation<String>(OpCode.HostCheck, operands) {
    override fun evaluateHttp(runner: RequestRunner, request: Request.Http): String? {
        return request.requestDetails.value.host
    }

    override fun evaluateWebRouter(runner: RequestRunner, request: Request.WebRouter): String? {
        return request.requestDetails.value.host
    }
}
