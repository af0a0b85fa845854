/*
 * Implements PayloadSender with a TelemetryStore config; send ignores its payload and returns an
 * empty map.
 */
package cyvidor

import java.util.LinkedHashMap

class TelemetryContextProvider(telemetryID: OrbuModule): PayloadSender {
    override val config: SenderConfig = TelemetryStore(telemetryID)
    override suspend fun send(payload: Map<String, Any>): Map<String, Any?> {
        return LinkedHashMap()
    }
}
