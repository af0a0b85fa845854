/*
 * Verifies a Base64 signature over a string's bytes, using the certificate's public key and the
 * algorithm named at construction. A mismatch returns false. Any error, such as bad Base64 or an
 * unknown algorithm, is logged and rethrown wrapped.
 */
package cyvidor

import android.util.Base64
import java.security.Signature
import java.security.cert.Certificate

class SignatureVerifier(val algorithmSpec: String) :
    CertificateVerifier {
    override suspend fun verifyCertificate(
        data: String,
        signature: String,
        certificate: Certificate
    ): Boolean {
        return try {
            // Kotlin's toByteArray defaults to UTF-8, so the signature verifies only if it was
            // made over the UTF-8 bytes of data.
            val signedData = data.toByteArray()
            val signatureBytes: ByteArray = Base64.decode(
                signature,
                Base64.NO_WRAP
            )
            val signedSignature = Signature.getInstance(algorithmSpec)
            signedSignature.initVerify(certificate)
            signedSignature.update(signedData)
            signedSignature.verify(signatureBytes)

        } catch (t: Throwable) {
            Logger.loge("Verify signature from certificate using ec algorithm failed", tag(), t)
            throw CertificateVerifier.VerificationFailure.WrappedVerificationFailure(t)
        }
    }
}
