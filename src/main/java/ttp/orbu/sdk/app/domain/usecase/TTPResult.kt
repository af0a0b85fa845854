package ttp.orbu.sdk.app.domain.usecase

import ttp.orbu.sdk.constants.TTPErrorCode

/**
 * The outcome of a server call: the body and the response headers, or an error. Error (built by
 * the network layer, with the headers it got) is a kind of Failure.
 */
sealed class TTPResult<out D> {
    data class Success<out D>(val data: D, val headers: Map<String, List<String>> = emptyMap()) : TTPResult<D>() {
        val value: D get() = data
    }

    open class Failure(val error: TTPError) : TTPResult<Nothing>() {
        override fun toString(): String = "${this::class.simpleName}(error=$error)"
    }

    class Error(error: TTPError, val headers: Map<String, List<String>> = emptyMap()) : Failure(error)
}

data class TTPError(val errorCode: TTPErrorCode, val message: String? = null) {
    val code: TTPErrorCode get() = errorCode
}
