package cyvidor

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

/**
 * The public keys that ship with the SDK (BuildConfig.PUBLIC_KEY_*, X.509 SubjectPublicKeyInfo,
 * EC): key 1 is the primary, 2 the secondary, 3 the tertiary and 4 the quaternary. A certificate
 * the PKI service delivered for the same source and number takes precedence when one is stored.
 */
class BuildConfigKeyProvider(
    private val attestationKeys: AttestationKeyProvider? = null,
) : KeyProvider {
    override fun findKey(source: ConfigSource2, index: Int): PublicKey? {
        try {
            attestationKeys?.takeIf { it.hasCertificate(source, index) }?.let { return it.getPublicKey(source, index) }
            val encoded = SHIPPED_KEYS.getOrNull(index - 1) ?: return null
            return KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.decode(encoded, Base64.NO_WRAP)))
        } catch (t: Throwable) {
            throw KeyProvider.KeyProviderException.KeyProviderFailure(t)
        }
    }

    companion object {
        private val SHIPPED_KEYS = listOf(
            BuildConfig.PUBLIC_KEY_PRIMARY,
            BuildConfig.PUBLIC_KEY_SECONDARY,
            BuildConfig.PUBLIC_KEY_TERTIARY,
            BuildConfig.PUBLIC_KEY_QUATERNARY,
        )
    }
}
