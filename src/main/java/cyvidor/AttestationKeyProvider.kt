package cyvidor

import java.security.PublicKey
import java.security.cert.Certificate

/** The PKI API the key provider downloads certificates from. */
typealias AttestationCallback = PKIAPI

/** Signature keys delivered by the PKI service and kept in the platform key store. */
interface AttestationKeyProvider {
    fun setCallback(callback: AttestationCallback?)

    fun hasCertificate(configSource: ConfigSource2, aliasVersion: Int): Boolean

    fun getCertificate(configSource: ConfigSource2, aliasVersion: Int): Certificate

    suspend fun fetchCertificate(configSource: ConfigSource2, aliasVersion: Int): Certificate

    fun getPublicKey(configSource: ConfigSource2, aliasVersion: Int): PublicKey

    suspend fun deleteKeys()

    /** Downloads the key list and every listed certificate that is not stored yet. */
    suspend fun fetchKeyList()
}
