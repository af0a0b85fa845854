package cyvidor

import android.util.Base64
import java.security.PublicKey
import java.security.cert.Certificate

/** Checks a signature over a payload with a public key or a certificate. */
interface SignatureVerifier3 {
    fun verify(payload: ByteArray, signature: ByteArray, certificate: Certificate): Boolean

    fun verify(payload: ByteArray, signature: ByteArray, key: PublicKey): Boolean

    /**
     * The text form of signed artefacts: the payload's UTF-8 bytes and a Base64 signature. No key
     * means not valid; a check that cannot run fails with Failure.ThrowableFailure.
     */
    fun verify(payload: String, signature: String, key: PublicKey?): Boolean {
        if (key == null) return false
        return try {
            verify(payload.toByteArray(Charsets.UTF_8), Base64.decode(signature, Base64.NO_WRAP), key)
        } catch (t: Throwable) {
            throw Failure.ThrowableFailure(t)
        }
    }

    sealed class Failure(cause: Throwable) : SdkException(cause.message) {
        class ThrowableFailure(cause: Throwable) : Failure(cause)
    }
}
