package cyvidor

import ttp.orbu.sdk.app.domain.usecase.UseCaseResult

/** A use case run with its input, giving a data or an error result. */
interface UseCase2<PARAMS, DATA, ERROR> {
    suspend fun execute(params: PARAMS): UseCaseResult<DATA, ERROR>
}
