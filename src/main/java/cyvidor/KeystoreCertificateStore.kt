/*
 * Stores X.509 certificates in a KeyStore under aliases built from a config source and a chain
 * position, so add, delete and get with the same pair reach the same entry. Each method logs any
 * failure and rethrows it as a CertificateStore.StoreException subtype.
 */
package cyvidor

import android.util.Base64
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.Locale

class KeystoreCertificateStore(private val keyStore: KeyStore) : CertificateStore {

    override fun add(
        data: String,
        type: ConfigSource2,
        chainPosition: Int
    ): Certificate =
        runCatching {
            val alias = aliasFor(chainPosition, type)
            // Any certificate entry already under this alias is removed before the new one is
            // stored.
            if (keyStore.isCertificateEntry(alias)) {
                keyStore.deleteEntry(alias)
            }
            // The data is Base64 text; the decoded bytes are what the X.509 factory parses.
            val pem = Base64.decode(
                data,
                Base64.NO_WRAP
            )
            val certFactory = CertificateFactory.getInstance("X.509")
            val certificate = certFactory.generateCertificate(pem.inputStream())
            keyStore.setCertificateEntry(alias, certificate)
            certificate
        }.getOrElse { error ->
            Logger.loge("Add keystore certificate failure", CryptoConstants.tag, error)
            throw CertificateStore.StoreException.CertificateAddException(error)
        }

    override fun delete(type: ConfigSource2, chainPosition: Int): Boolean =
        runCatching {
            val alias = aliasFor(chainPosition, type)
            // Returns whether a certificate entry existed under the alias before deleteEntry ran.
            val exists = keyStore.isCertificateEntry(alias)
            keyStore.deleteEntry(alias)
            exists
        }.getOrElse { error ->
            Logger.loge("Delete keystore certificate failure", CryptoConstants.tag, error)
            throw CertificateStore.StoreException.CertificateDeleteException(error)
        }

    override fun get(type: ConfigSource2, chainPosition: Int): Certificate =
        runCatching {
            val alias = aliasFor(chainPosition, type)
            keyStore.getCertificate(alias) ?: throw CertificateStore.StoreException.CertificateNotFoundException(KeyStoreException("Certificate not found"))
        }
            .getOrElse { e ->
                Logger.loge("Get keystore certificate failure ", CryptoConstants.tag, e)
                // A missing entry is rethrown as it is, and any other error is wrapped in
                // CertificateNotFoundException, so callers see a single exception type.
                if (e is CertificateStore.StoreException.CertificateNotFoundException) {
                    throw e
                } else {
                    throw CertificateStore.StoreException.CertificateNotFoundException(e)
                }
            }

    /**
     * Example: a source value "Remote" at position 2 gives the alias ttp.orbu.remote-2, and
     * lowercasing with Locale.ROOT keeps the alias the same in every device locale.
     */
    private fun aliasFor(chainPosition: Int, source: ConfigSource2) =
        String.format("ttp.orbu.%s-%s", source.value.lowercase(Locale.ROOT), chainPosition.toString())
}
