/*
 * Operation that yields the fragment of an HTTP request as its string value.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class FragmentCheckRule(operands: List<UInt>) : ScriptOperation<String>(OpCode.FragmentCheck, operands) {
    override fun evaluateHttp(runner: RequestRunner, request: Request.Http): String {
        return request.requestDetails.value.fragment
    }
}
