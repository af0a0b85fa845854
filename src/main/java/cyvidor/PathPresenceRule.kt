package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

/**
Returns true if the path in the requests HeaderValue section is not empty.
 */
class PathPresenceRule(operands: List<UInt>) : HttpRule(OperationType.HasPath, operands) {

    override fun evaluateHttp(runner: RequestRunner, request: Request.Http): ComparisonResult {
        // Expects Http details to hold a HeaderValue. Any other value throws ClassCastException.
        val httpHeaderValue = request.requestDetails.value as HeaderValue

        // An empty path compares false.
        return boolToComparison(0 < httpHeaderValue.path.count())
    }
}
