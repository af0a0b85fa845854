package cyvidor

/** Sends a module's telemetry payload and gives back the server's answer. */
interface PayloadSender {
    suspend fun send(payload: Map<String, Any>): Map<String, Any?>

    val config: PayloadSenderConfig
}

/** The module a payload sender sends for. */
interface PayloadSenderConfig {
    val module: OrbuModule
}

typealias SenderConfig = PayloadSenderConfig

class TelemetryStore(override val module: OrbuModule) : PayloadSenderConfig

/** Whether a registered telemetry module sends. */
enum class ModuleStatus {
    Enabled,
    Disabled,
}

/** A telemetry module's parameters. */
data class ModuleConfig(val params: Map<String, Any?> = emptyMap())
