package cyvidor

internal interface ResponseProvider {
    suspend fun fetch(): ApiResponse

    /**
     * Keeps only the wrapped throwable's message, passed to ApiException.
     */
    internal sealed class WrappedException(throwable: Throwable) : ApiException(throwable.message) {

        internal class WrappedThrowableException(throwable: Throwable) : WrappedException(throwable)
    }
}
