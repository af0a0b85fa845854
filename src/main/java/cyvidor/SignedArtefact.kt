package cyvidor

import org.json.JSONObject
import ttp.orbu.sdk.network.model.ConfigurationResponse

/**
 * A signed artefact as shipped, stored and served (config-signed.json, config-orbucode-signed.json,
 * manifest-sandbox-signed.json): {"payload": "<JSON text>", "type": "CONFIG"|"GECKO",
 * "version": <number of the key that signed it>, "signature": "<Base64 DER ECDSA over payload>"}.
 */
data class SignedArtefact(
    val payload: String,
    val type: String,
    val version: Int,
    val signature: String,
) {
    /** Which key family signed it. */
    val source: ConfigSource2 get() = ConfigSource2.fromValue(type)

    /** The number of the public key the signature is checked with. */
    val keyId: Int get() = version

    fun toJson(): String = JSONObject()
        .put(KEY_PAYLOAD, payload)
        .put(KEY_TYPE, type)
        .put(KEY_VERSION, version)
        .put(KEY_SIGNATURE, signature)
        .toString()

    /** Reads the artefact; a missing field or wrong type throws ConfigParseException. */
    object ManifestParser {
        fun parse(text: String): SignedArtefact = fromJson(text)
    }

    companion object {
        const val KEY_PAYLOAD = "payload"
        const val KEY_TYPE = "type"
        const val KEY_VERSION = "version"
        const val KEY_SIGNATURE = "signature"

        fun fromJson(text: String): SignedArtefact {
            val json = JSONObject(text)
            return SignedArtefact(
                payload = json.requireString(KEY_PAYLOAD),
                type = json.requireString(KEY_TYPE),
                version = json.requireInt(KEY_VERSION),
                signature = json.requireString(KEY_SIGNATURE),
            )
        }

        fun from(response: ConfigurationResponse): SignedArtefact =
            SignedArtefact(response.payload, response.type, response.version, response.signature)
    }
}
