/*
 * For HTTP requests the operation's value is the request method; operands go to the base
 * unchanged.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class MethodCheckOperation(
    operands: List<UInt>,
) : ScriptOperation<String>(OperationType.MethodCheck, operands) {

    override fun evaluateHttp(runner: RuleRunner, request: Request.Http): String? {
        return request.method
    }

}
