/*
 * Checks an HTTP request for the HasCookies operation by casting its details to HeaderValue and
 * evaluating the header body.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class HasCookiesRule(
    operands: List<UInt>
) : HttpRule(
    OperationType.HasCookies,
    operands
) {
    override fun evaluateHttp(runner: RuleRunner, request: Request.Http): ComparisonResult {
        val value = (request.requestDetails.value as HeaderValue).body
        return evaluate(value)
    }
}
