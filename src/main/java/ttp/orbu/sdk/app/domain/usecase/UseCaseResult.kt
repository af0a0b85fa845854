package ttp.orbu.sdk.app.domain.usecase

/**
 * The outcome of a use case. Failure is the spelling some use cases return for an Error, so
 * `is Error` matches both.
 */
sealed class UseCaseResult<out D, out E> {
    data class Success<out D>(val value: D) : UseCaseResult<D, Nothing>()

    open class Error<out E>(val error: E) : UseCaseResult<Nothing, E>() {
        override fun toString(): String = "${this::class.simpleName}(error=$error)"
    }

    class Failure<out E>(error: E) : Error<E>(error)
}
