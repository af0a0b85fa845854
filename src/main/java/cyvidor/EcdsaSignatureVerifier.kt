/*
 * Checks SHA256withECDSA signatures over a payload, using either a certificate's public key or a
 * bare public key. Each overload creates a fresh Signature per call, so calls share no verifier
 * state.
 */
package cyvidor

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.cert.Certificate

class EcdsaSignatureVerifier : SignatureVerifier3 {
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, SignatureException::class)
    override fun verify(payload: ByteArray, signature: ByteArray, certificate: Certificate): Boolean {
        val signer = Signature.getInstance(SIGNATURE_ALGORITHM)
        signer.initVerify(certificate)
        signer.update(payload)
        // A signature that does not match returns false, while a wrongly encoded one throws
        // SignatureException instead.
        return signer.verify(signature)
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, SignatureException::class)
    override fun verify(payload: ByteArray, signature: ByteArray, key: PublicKey): Boolean {
        val signer = Signature.getInstance(SIGNATURE_ALGORITHM)
        signer.initVerify(key)
        signer.update(payload)
        return signer.verify(signature)
    }

    /**
     * Only SIGNATURE_ALGORITHM is passed to Signature.getInstance here; the other two name EC keys
     * and X.509 certificates.
     */
    companion object {
        const val SIGNATURE_ALGORITHM = "SHA256withECDSA"
        const val KEY_ALGORITHM = "EC"
        const val CERT_TYPE = "X.509"
    }
}
