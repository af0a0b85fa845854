package cyvidor

import ttp.orbu.sdk.app.domain.usecase.TTPResult
import ttp.orbu.sdk.logging.LogParams

interface LogSender {
    /**
     * Sends a log message using the provided arguments.
     *
     * @param args The arguments required to send the log.
     * @return Result of the log sending operation: [TTPResult].
     */
    suspend fun sendLog(args: LogParams): TTPResult<Unit>
}
