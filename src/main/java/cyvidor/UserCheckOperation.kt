/*
 * Script operation for the UserCheck opcode that returns an HTTP request's details value as a
 * string.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class UserCheckOperation(operands: List<UInt>) : ScriptOperation<String>(OpCode.UserCheck, operands) {

    override fun evaluateHttp(runner: RequestRunner, request: Request.Http): String? {
        return request.requestDetails.value.getStringValue()
    }
}
