/*
 * Contract for a suspend use case that takes input and yields a Flow of results carrying data or
 * an error.
 */
package cyvidor;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import ttp.orbu.sdk.app.domain.usecase.UseCaseResult;

public interface ParameterizedUseCase<InputParams, DATA, ERROR> {
    Object execute(InputParams inputparams, Continuation<? super Flow<? extends UseCaseResult<DATA, ERROR>>> continuation);
}
