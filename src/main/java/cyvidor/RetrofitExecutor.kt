/*
 * Declares how a suspending Retrofit call is run and its response returned as a TTPResult.
 */
package cyvidor

import retrofit2.Response
import ttp.orbu.sdk.app.domain.usecase.TTPResult

interface RetrofitExecutor {
    suspend fun <DATA> execute(block: suspend () -> Response<DATA>): TTPResult<DATA>
}

typealias NetworkClient = RetrofitExecutor
