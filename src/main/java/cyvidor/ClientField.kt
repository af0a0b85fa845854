/*
 * Defines a fixed set of client attributes, each tied to one bit of an integer mask, and turns
 * such a mask into a map of attribute values. fromFlags picks out the fields whose bit is set, and
 * buildParams then walks that list and fills in each value from the user payload, the two configs
 * passed in, or values resolved through SandboxManager and ValueSource. Each map key is the
 * field's bit value written as a decimal string.
 */
package cyvidor

import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig

/**
 * Every code is a distinct power of two, so codes can be ORed into one mask without clashing; a
 * new entry needs the next unused bit.
 */
enum class ClientField(val code: Int) {
    UserId(1 shl 0),
    DeviceId(1 shl 1),
    Region(1 shl 2),
    Activation(1 shl 3),
    Platform(1 shl 4),
    AppVersion(1 shl 5),
    ConfigVersion(1 shl 6),
    OrbuHash(1 shl 7),
    ExtraInfo(1 shl 8),
    OsVersion(1 shl 9),
    ClientId(1 shl 10),
    TtpVersion(1 shl 11) ;

    companion object {
        /**
         * Example: value 5 (binary 101) selects UserId (1) and Region (4). The result follows
         * declaration order, value 0 gives an empty list, and set bits above 1 shl 11 are ignored.
         */
        fun fromFlags(value: Int): List<ClientField> =
            values().filter { ((it.code) and value) != 0 }

        fun buildParams(
            items: List<ClientField>, payload: TtpUser?,
            config: GeneralConfig, orbuCodeConfig: OrbuCodeConfig,
        ): Map<String, String> {
            val result = mutableMapOf<String, String>()
            // A field listed twice writes the same key again, so the later value replaces the
            // earlier one.
            items.forEach { key ->
                when (key) {
                    // UserId, DeviceId and Region are left out of the map when the payload or that
                    // property is null; the key for UserId is "1".
                    UserId -> payload?.userId?.let { result[key.code.toString()] = it }
                    DeviceId -> payload?.deviceId?.let { result[key.code.toString()] = it }
                    Region -> payload?.region?.let { result[key.code.toString()] = it }
                    Activation -> {
                        // Activation, AppVersion and ExtraInfo fetch the SandboxManager instance
                        // again for every call.
                        val activationState = ValueSource.ActivationState(SandboxManager.getInstance())
                        result[key.code.toString()] = activationState.resolve()
                    }
                    Platform -> result[key.code.toString()] = ValueSource.DeviceDescriptor.resolve()
                    AppVersion -> {
                        val context = SandboxManager.getInstance().appContext
                        result[key.code.toString()] = ValueSource.AppVersion(context).resolve()
                    }
                    ConfigVersion -> result[key.code.toString()] = config.version.toString()
                    OrbuHash -> result[key.code.toString()] = orbuCodeConfig.orbuHash
                    ExtraInfo -> {
                        val context = SandboxManager.getInstance().ttpOrbuContext
                        result[key.code.toString()] = ValueSource.ExtraInfo2(context).resolve()
                    }
                    OsVersion -> result[key.code.toString()] = ValueSource.OsVersion.resolve()
                    TtpVersion -> result[key.code.toString()] = ValueSource.TtpVersion.resolve()
                    // ClientId is left out entirely when there is no payload; its key is "1024".
                    ClientId -> payload?.let { result[key.code.toString()] = ValueSource.ResolvedValue(it).resolve() }
                }
            }
            return result
        }
    }
}
