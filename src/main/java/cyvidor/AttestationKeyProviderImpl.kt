/*
 * Keeps certificates per config source and version. fetchKeyList downloads the server's list and
 * fetches each entry not yet in the store. fetchCertificate downloads one certificate and adds it
 * to the store, and the getters read from the store. The API can be replaced through setCallback.
 * Without an API, fetchCertificate throws, while deleteKeys and fetchKeyList return without doing
 * anything.
 */
package cyvidor

import java.security.PublicKey
import java.security.cert.Certificate
import ttp.orbu.sdk.app.domain.usecase.TTPResult

/**
 * Fetches the PKI service's certificates (GET /pki/keys.json lists them as "<SOURCE>/<version>",
 * GET pki/<source>/<version>/key.json gives each one as Base64 DER) into the certificate store,
 * and records a PkiEvent for each certificate stored or refused. The store defaults to the
 * platform key store, opened on first use.
 */
class AttestationKeyProviderImpl(
    private val eventsHandler: EventScheduler,
    private val networkManager: RetrofitExecutor,
    private var api: PKIAPI?,
    storeProvider: () -> CertificateStore = { KeystoreCertificateStore(KeyStoreProvider.instance()) },
) : AttestationKeyProvider {
    private val store: CertificateStore by lazy(storeProvider)

    override fun setCallback(callback: AttestationCallback?) {
        api = callback
    }

    override fun hasCertificate(configSource: ConfigSource2, aliasVersion: Int): Boolean =
        runCatching { store.get(configSource, aliasVersion) }.isSuccess

    override fun getCertificate(configSource: ConfigSource2, aliasVersion: Int): Certificate =
        store.get(configSource, aliasVersion)

    override suspend fun fetchCertificate(configSource: ConfigSource2, aliasVersion: Int): Certificate {
        val pki = api ?: throw SdkException("No PKI API attached")
        // The success event is recorded only after store.add returns; if add throws, no event is
        // recorded and the exception propagates.
        return when (val result = networkManager.execute { pki.fetchKey(configSource.value, aliasVersion) }) {
            is TTPResult.Success -> store.add(result.data, configSource, aliasVersion).also {
                eventsHandler.handle(PkiEvent(metadata = PkiEvent.Metadata("Stored ${configSource.value} key $aliasVersion")))
            }
            is TTPResult.Failure -> {
                eventsHandler.handle(PkiEvent(metadata = PkiEvent.Metadata("Fetch of ${configSource.value} key $aliasVersion failed: ${result.error.errorCode}")))
                throw SdkException("PKI key fetch failed: ${result.error.errorCode}")
            }
        }
    }

    override fun getPublicKey(configSource: ConfigSource2, aliasVersion: Int): PublicKey =
        getCertificate(configSource, aliasVersion).publicKey

    override suspend fun deleteKeys() {
        val pki = api ?: return
        // Only keys the server currently lists are deleted. A failed list fetch gives an empty
        // list, so nothing is deleted, and the error of each single delete is swallowed.
        val listed = (networkManager.execute { pki.fetchKeyList() } as? TTPResult.Success<List<String>>)?.data.orEmpty()
        listed.mapNotNull(::parseEntry).forEach { (source, version) -> runCatching { store.delete(source, version) } }
    }

    override suspend fun fetchKeyList() {
        val pki = api ?: return
        when (val result = networkManager.execute { pki.fetchKeyList() }) {
            is TTPResult.Success -> result.data.mapNotNull(::parseEntry).forEach { (source, version) ->
                if (!hasCertificate(source, version)) {
                    // A failure for one entry is logged and the loop moves on, so one bad key does
                    // not stop the rest from being stored.
                    runCatching { fetchCertificate(source, version) }
                        .onFailure { Logger.loge("PKI key $source/$version not stored", TAG, it) }
                }
            }
            is TTPResult.Failure -> Logger.loge("PKI key list not fetched: ${result.error.errorCode}", TAG, null)
        }
    }

    /** "CONFIG/2" -> (CONFIG, 2); anything else is skipped. */
    private fun parseEntry(entry: String): Pair<ConfigSource2, Int>? {
        // "config/2" also parses, because the source match ignores case. "CONFIG/2/x" has three
        // parts and "CONFIG/v2" has no integer version, so both give null.
        val parts = entry.split('/')
        if (parts.size != 2) return null
        val source = ConfigSource2.values().firstOrNull { it.value.equals(parts[0], ignoreCase = true) } ?: return null
        return parts[1].toIntOrNull()?.let { source to it }
    }

    private companion object {
        const val TAG = "AttestationKeyProvider"
    }
}

