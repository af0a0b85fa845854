/*
 * Declares a suspending ApiResponse fetcher and a sealed wrapper that passes a throwable's message
 * to ApiException.
 */
package cyvidor

interface ResponseProvider {
    suspend fun fetch(): ApiResponse

    sealed class WrappedException(throwable: Throwable) : ApiException(throwable.message) {

        class WrappedThrowableException(throwable: Throwable) : WrappedException(throwable)
    }
}
