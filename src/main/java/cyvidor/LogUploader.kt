/*
 * Sends a batch of log entries to the logging API, dropping entries that would push the serialized
 * body past a server-configured size limit. sendLog builds the body first, then runs pushLogs
 * through the network client with the logging config's API version, or "v1" when it has none.
 * buildLogsBody keeps one mutable entries list that is shared with the batch inside the body, so
 * each accepted entry grows the body that fitsWithinPayloadLimit measures for the next one.
 */
package cyvidor

import okhttp3.RequestBody
import ttp.orbu.sdk.app.domain.usecase.TTPResult
import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.logging.LogParams
import ttp.orbu.sdk.network.request.APILogEntry
import ttp.orbu.sdk.network.request.APILogEntryBatch
import ttp.orbu.sdk.network.request.APIPutLogsDetailsBody
import ttp.orbu.sdk.network.request.toJSONObject

open class LogUploader(
    private val networkManager: NetworkClient,
    private val loggingApi: PushLogsApi,
    private val serverConfigManager: ServerConfigManager,
    private val appId: String
) : LogSender {
    /**
     * Read from the logging config on every access; null means no size limit is applied.
     */
    internal open val maxPayloadSizeInBytes: Int?
        get() = serverConfigManager.getApiConfig(ServerAPIType.LOGGING).maxPayloadSizeInBytes

    override suspend fun sendLog(params: LogParams): TTPResult<Unit> {
        val requestBody = buildLogsBody(params)

        return networkManager.execute {
            loggingApi.pushLogs(
                apiVersionPathParameter = serverConfigManager.getApiConfig(ServerAPIType.LOGGING)
                    .apiVersionPathParameter ?: "v1",
                appId = appId,
                body = requestBody,
                logId = params.logId,
                additionalHeaders = params.additionalHeaders,
                clientVersion = SdkInfo.getVersionName(SandboxManager.getInstance().appContext)
            )
        }
    }

    private fun buildLogsBody(logParams: LogParams): APIPutLogsDetailsBody {
        val logEntries = mutableListOf<APILogEntry>()

        val logEntryBatches = listOf(
            APILogEntryBatch(
                defaultlogentrytime = formatNow(),
                entries = logEntries,
                source = logParams.source,
                subject = logParams.subject,
                type = logParams.kind
            )
        )

        var requestBody = APIPutLogsDetailsBody(
            specversion = "1.0",
            logEntryBatches = logEntryBatches
        )

        // An entry that does not fit is skipped while later ones are still tried: with a 1000-byte
        // limit and a 900-byte body, an entry adding 200 bytes is dropped but one adding 50 is
        // kept.
        for (le in logParams.logEntries) {
            val newEntry = APILogEntry(le.data, le.id, le.time.formatIsoTimestamp())

            if (fitsWithinPayloadLimit(requestBody, newEntry)) {
                logEntries.add(newEntry)
            }
        }

        return requestBody
    }

    private fun fitsWithinPayloadLimit(
        currentRequestBody: APIPutLogsDetailsBody,
        newLogEntry: APILogEntry
    ): Boolean {
        // Without a batch there is nothing to measure against, so the entry is accepted.
        val logEntryBatches = currentRequestBody.logEntryBatches.getOrNull(0) ?: return true
        val logEntries = logEntryBatches.entries?.toMutableList()

        // An empty batch accepts its first entry without measuring its size.
        if (logEntries.isNullOrEmpty()) {
            return true
        } else {
            logEntries.add(newLogEntry)
        }

        // Measures the body as it would be with the new entry added, using a copy so the shared
        // list is left unchanged; contentLength is the UTF-8 byte count of the JSON text.
        val requestBody = RequestBody.create(
            null,
            (currentRequestBody.copy(
                    logEntryBatches = listOf(
                        logEntryBatches.copy(entries = logEntries)
                    )
                )
            ).toJSONObject().toString()
        )

        val maxPayloadSize = maxPayloadSizeInBytes
        return if (maxPayloadSize != null) {
            requestBody.contentLength() <= maxPayloadSize.toLong()
        } else {
            true
        }
    }
}
