/*
 * Contract that runs a suspend block producing a Retrofit Response and wraps the outcome as a
 * TTPResult of the same data type.
 */
package cyvidor;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import retrofit2.Response;

import ttp.orbu.sdk.app.domain.usecase.TTPResult;

public interface RetrofitExecutor {

    <DATA> Object execute(Function1<? super Continuation<? super Response<DATA>>, ? extends Object> block, Continuation<? super TTPResult<DATA>> continuation);
}
