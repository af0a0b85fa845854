/*
 * An HTTP rule that passes when the raw value of the request details is non-empty and fails when
 * it is an empty string.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class HasFragmentRule(
    operands: List<UInt>,
) : HttpRule(OpCode.HasFragment, operands) {
    override fun evaluateHttp(runner: RequestRunner, request: Request.Http): ComparisonResult {
        val fragment = request.requestDetails.value.rawValue()
        return (fragment.isNotEmpty()).toComparisonResult()
    }
}
