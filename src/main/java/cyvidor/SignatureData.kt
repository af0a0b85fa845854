/*
 * Holds a base64-encoded key or certificate along with its type, version and format tags, and
 * converts it to and from JSON text. decodeData turns the string into raw bytes. getCertificate
 * reads those bytes as an X.509 certificate, and getPublicKey reads them as an X.509-encoded EC
 * public key. serialize and toJson give the same JSON, and the companion's parse reads those four
 * keys back. equals and hashCode both cover all four fields.
 */
package cyvidor

import android.util.Base64
import java.io.ByteArrayInputStream
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import org.json.JSONObject

data class SignatureData(
    val type: ConfigSource2,
    val version: Int,
    val dataType: KeyFormat,
    val data: String,
) : Payload {

    override fun serialize(): String = toJson()

    fun decodeData(): ByteArray = Base64.decode(data, Base64.NO_WRAP)

    @Throws(CertificateException::class)
    fun getCertificate(): Certificate {
        val cf = CertificateFactory.getInstance("X.509")
        // The data is decoded again on each call. Bytes that are not a valid X.509 encoding throw
        // CertificateException.
        return cf.generateCertificate(ByteArrayInputStream(decodeData()))
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun getPublicKey(): PublicKey {
        val keySpec = X509EncodedKeySpec(decodeData())
        // Only EC keys are accepted. Bytes holding a key for another algorithm fail in
        // generatePublic with InvalidKeySpecException.
        val keyFactory = KeyFactory.getInstance("EC")
        return keyFactory.generatePublic(keySpec)
    }

    override fun toJson(): String = JSONObject().apply {
        put(KEY_DATA, data)
        // These enums are written in their string form. Because parse reads them back with
        // valueOf, a round trip only works if that string is the constant's name.
        put(KEY_DATA_TYPE, dataType)
        put(KEY_SIGNATURE_TYPE, type)
        put(KEY_VERSION, version)
    }.toString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SignatureData

        if (type != other.type) return false
        if (version != other.version) return false
        if (dataType != other.dataType) return false
        // For String, contentEquals compares characters, which gives the same result as ==.
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + version
        result = 31 * result + dataType.hashCode()
        // This uses the same four fields as equals, so equal instances produce equal hashes.
        result = 31 * result + data.hashCode()
        return result
    }

    companion object : Payload.PayloadParser<SignatureData> {

        const val KEY_SIGNATURE_TYPE = "type"
        const val KEY_VERSION = "version"
        const val KEY_DATA = "data"
        const val KEY_DATA_TYPE = "datatype"

        /**
         * A missing key makes getString or getInt throw JSONException. An unknown enum name makes
         * valueOf throw IllegalArgumentException.
         */
        override fun parse(source: String): SignatureData {
            val json = JSONObject(source)
            return SignatureData(
                data = json.getString(KEY_DATA),
                dataType = KeyFormat.valueOf(json.getString(KEY_DATA_TYPE)),
                type = ConfigSource2.valueOf(json.getString(KEY_SIGNATURE_TYPE)),
                version = json.getInt(KEY_VERSION),
            )
        }
    }
}
