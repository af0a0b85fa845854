/*
 * findKey looks up a public key by source and index, or null; KeyProviderFailure reuses the
 * wrapped throwable's message.
 */
package cyvidor

import java.security.PublicKey

interface KeyProvider {

    fun findKey(source: ConfigSource2, index: Int): PublicKey?

    sealed class KeyProviderException(val error: Throwable) : SdkException(error.message) {
        class KeyProviderFailure(error: Throwable) : KeyProviderException(error)
    }

}
