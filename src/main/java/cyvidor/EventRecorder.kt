package cyvidor

/** Records a telemetry checkpoint of one module into a trace log. */
interface EventRecorder {
    suspend fun record(sdkCheckpoint: Long, cacheType: Any): TraceLog

    val storage: EventStorage
}

/** Where a module's telemetry is kept. */
interface EventStorage {
    fun getTelemetryId(): OrbuModule
}

class EventStorageImpl(private val telemetryID: OrbuModule) : EventStorage {
    override fun getTelemetryId(): OrbuModule = telemetryID
}
