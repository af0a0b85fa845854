/*
 * Builds an ApiResponse from the current TTPOrbuContext values, converting extraInfo with
 * toJsonArray. Any Throwable raised while reading or converting them is logged and rethrown
 * wrapped in WrappedThrowableException, so callers see only that wrapper type.
 */
package cyvidor

import ttp.orbu.sdk.init.TTPOrbuContext

class UserContextProvider(private val ttpOrbuContext: TTPOrbuContext) : ResponseProvider {

    override suspend fun fetch(): ApiResponse =
        try {
            ApiResponse(
                region = ttpOrbuContext.region,
                user = ttpOrbuContext.userId,
                device = ttpOrbuContext.deviceId,
                userAction = ttpOrbuContext.userAction,
                dataflow = toJsonArray(ttpOrbuContext.extraInfo),
            )
        } catch (e: Throwable) {
            LOGGER.loge("Get user context error", e, SfLogTag.getTag())
            throw ResponseProvider.WrappedException.WrappedThrowableException(e)
        }
}
