/*
 * Opens the AndroidKeyStore, which load(null) must initialise before use, and shares one factory
 * for lazy use.
 */
package cyvidor

import java.security.KeyStore

class KeyStoreProvider : () -> KeyStore {

    override fun invoke(): KeyStore {
        return KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }
    }

    companion object {
        val instance = KeyStoreProvider()
    }
}
