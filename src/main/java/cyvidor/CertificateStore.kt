package cyvidor

import java.security.cert.Certificate

/** Certificates kept per config source and chain position. */
interface CertificateStore {
    /** Stores the Base64 DER certificate data and gives the certificate back. */
    fun add(data: String, type: ConfigSource2, chainPosition: Int): Certificate

    fun delete(type: ConfigSource2, chainPosition: Int): Boolean

    fun get(type: ConfigSource2, chainPosition: Int): Certificate

    sealed class StoreException(cause: Throwable) : SdkException(cause.message) {
        class CertificateAddException(cause: Throwable) : StoreException(cause)
        class CertificateDeleteException(cause: Throwable) : StoreException(cause)
        class CertificateNotFoundException(cause: Throwable) : StoreException(cause)
    }
}
