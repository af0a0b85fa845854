/*
 * Immutable record of one trace entry: when, which module, and which output.
 */
package cyvidor

data class TraceLog(
    val timestamp: String,
    val telemetryID: OrbuModule,
    val outputType: String,
    val outputIdentifier: String
)
