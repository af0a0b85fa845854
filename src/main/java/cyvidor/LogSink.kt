package cyvidor

import ttp.orbu.sdk.app.domain.usecase.TTPError
import ttp.orbu.sdk.logging.LogParams

/**
 * Interface for writing logs to various sinks.
 */
interface LogSink {

    /**
     * Suspendable function for writing a log params object to the sink. Will throw if the
     * [write] request is unsuccessful.
     * @param params the [LogParams] to be written.
     *
     */
    @Throws(LogSinkException.LogSinkTtpException::class)
    suspend fun write(params: LogParams)

    /**
     * Only the cause's message is passed up. A cause with a null message gives a null exception
     * message.
     */
    sealed class LogSinkException(cause: Throwable) : ApiException(cause.message) {

        class LogSinkTtpException(
            val ttpError: TTPError,
            throwable: Throwable
        ) : LogSinkException(throwable)
    }
}
