/*
 * Runs a Retrofit call on the IO dispatcher and turns its outcome into a TTPResult, catching any
 * Throwable the call throws. A successful response with a body becomes Success with lower-cased
 * headers. An HTTP error becomes an Error with a status-derived code, the error body as its
 * message and the headers. A thrown exception becomes an Error with a code for its kind and no
 * headers.
 */
package cyvidor

import java.io.IOException
import java.net.UnknownHostException
import kotlinx.coroutines.withContext
import retrofit2.Response
import ttp.orbu.sdk.app.domain.usecase.TTPError
import ttp.orbu.sdk.app.domain.usecase.TTPResult
import ttp.orbu.sdk.constants.TTPErrorCode

class NetworkCallHandler : RetrofitExecutor {
    private val tag = NetworkCallHandler::class.simpleName

    override suspend fun <DATA> execute(
        function: suspend () -> Response<DATA>,
    ): TTPResult<DATA> =
        withContext(CoroutineDispatchers.ioLazy.value) {
            try {
                val response = function()
                // Header names are normalised to lower case
                val headers =
                    response.headers()
                        .toMultimap()
                        .mapKeys { it.key.lowercase() }

                if (response.isSuccessful) {
                    // A successful status with a null body, such as a 204 response, yields an
                    // Error with TTPErrorCode.Unknown and drops the headers.
                    val responseBody = response.body()
                    val result =
                        responseBody?.let { TTPResult.Success(data = it, headers = headers) }
                            ?: TTPResult.Error(error = TTPError(TTPErrorCode.Unknown))
                    LOGGER.d("Network executed with result: $result and response $response", tag)
                    result
                } else {
                    LOGGER.e("Network error: $response", tag)
                    // response.code() is the HTTP status, for example 404, which is mapped through
                    // TTPErrorCode.fromCode; a missing error body gives an empty message.
                    TTPResult.Error(
                        error =
                            TTPError(
                                errorCode = TTPErrorCode.fromCode(response.code()),
                                message = response.errorBody()?.string() ?: "",
                            ),
                        headers = headers,
                    )
                }
            } catch (t: Throwable) {
                // UnknownHostException extends IOException, so its branch must stay first, or it
                // would be reported as a plain IOException.
                when (t) {
                    is UnknownHostException -> {
                        LOGGER.e("Network error UnknownHostException:", t, tag)
                        TTPResult.Error(
                            TTPError(
                                errorCode = TTPErrorCode.UnknownHostException,
                                message = t.message ?: "",
                            ),
                        )
                    }

                    is IOException -> {
                        LOGGER.e("Network error IOException:", t, tag)
                        TTPResult.Error(
                            TTPError(
                                errorCode = TTPErrorCode.IOException,
                                message = t.message ?: "",
                            ),
                        )
                    }

                    else -> {
                        LOGGER.e("Network error Exception:", t, tag)
                        TTPResult.Error(
                            TTPError(
                                errorCode = TTPErrorCode.Exception,
                                message = t.message ?: "",
                            ),
                        )
                    }
                }
            }
        }
}
