package cyvidor;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import ttp.orbu.sdk.app.domain.usecase.TTPResult;
import ttp.orbu.sdk.logging.LogParams;

public interface LogSender {
    /**
     * Sends a log message using the provided arguments.
     *
     * @param args The arguments required to send the log.
     * @param continuation The continuation object.
     * @return Result of the log sending operation: [TTPResult].
     */
    Object sendLog(LogParams args, Continuation<? super TTPResult<Unit>> continuation);
}
