/*
 * Declares a request interceptor whose getOrbuResult defaults to CONTINUE and whose
 * shouldInterceptRequest may throw InterruptedException.
 */
package ttp.orbu.sdk

import ttp.orbu.sdk.requestvalidator.OrbuResult

interface ITTPOrbuInterceptor<in RP : ITTPOrbuRequestPayload> {

//region -----> public
    fun getOrbuResult(): OrbuResult = OrbuResult.CONTINUE

    @Throws(InterruptedException::class)
    fun shouldInterceptRequest(request: ITTPOrbuRequest<out RP>): TTPOrbuResponse

//endregion

}
