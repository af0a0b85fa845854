package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

/**
 * Rule that matches when the request carries non-empty user info.
 *
 * @param operands rule operands, passed on to [HttpRule]
 */
class HasUserRule(operands: List<UInt>) : HttpRule(OpCode.HasUser, operands) {
    override fun evaluateHttp(runner: RequestRunner, request: Request.Http): ComparisonResult {
        // The cast requires the request details to be a GeckoRequestState, and anything else
        // throws ClassCastException.
        val requestDataString = (request.requestDetails.value as GeckoRequestState).userInfo.orEmpty()
        return (requestDataString.isNotEmpty()).toComparisonResult()
    }
}
