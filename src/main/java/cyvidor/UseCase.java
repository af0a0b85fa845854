/*
 * Contract for a no-argument suspend use case returning a Flow of data-or-error results.
 */
package cyvidor;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import ttp.orbu.sdk.app.domain.usecase.UseCaseResult;

public interface UseCase<DATA, ERROR> {
    Object execute(Continuation<? super Flow<? extends UseCaseResult<DATA, ERROR>>> continuation);
}
