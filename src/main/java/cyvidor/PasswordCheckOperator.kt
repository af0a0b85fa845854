/*
 * Script operation that evaluates an HTTP request to the password of its details, which are cast
 * to GeckoRequestState and throw on any other type.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

class PasswordCheckOperator(
    operands: List<UInt>,
) : ScriptOperation<String>(OpCode.PasswordCheck, operands) {

    override fun evaluateHttp(runner: RequestRunner, request: Request.Http): String {
        return (request.requestDetails.value as GeckoRequestState).password()
    }
}
