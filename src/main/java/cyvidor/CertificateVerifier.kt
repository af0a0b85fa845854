package cyvidor

import java.security.cert.Certificate

/**
 * Verifies a server certificate.
 */
interface CertificateVerifier {
    /**
     * Determines whether the server certificate should be trusted.
     *
     * @param host [String] representing the target host.
     * @param expectedFingerprint Fingerprint used to verify the server certificate.
     * @param certificate The server certificate.
     *
     * @return Value indicating whether the server certificate should be trusted.
     */
    suspend fun verifyCertificate(
        host: String,
        expectedFingerprint: String,
        certificate: Certificate
    ): Boolean


    /**
     * Reuses the wrapped throwable's message as its own message. The original stays reachable
     * through the throwable property for inspection.
     */
    sealed class VerificationFailure(val throwable: Throwable) : ApiException(throwable.message) {
        class WrappedVerificationFailure(throwable: Throwable) : VerificationFailure(throwable)
    }
}
