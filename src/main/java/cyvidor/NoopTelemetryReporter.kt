/*
 * An event recorder whose record call returns a trace log of the checkpoint, telemetry id, cache
 * type and a noop tag.
 */
package cyvidor

class NoopTelemetryReporter(telemetryID: OrbuModule) : EventRecorder {

    override val storage: EventStorage = EventStorageImpl(telemetryID)

    override suspend fun record(sdkCheckpoint: Long, cacheType: Any): TraceLog {
        return TraceLog(sdkCheckpoint.toString(), storage.getTelemetryId(), cacheType.toString(), "noop")
    }
}
