/*
 * Wraps a bare token string as a Cert whose type is always "token". The private constructor means
 * instances can only be made through with().
 */
package com.bytedance.bpea.cert.token

import com.bytedance.bpea.basics.Cert

/**
 * A cert given by its token alone.
 */
class TokenCert private constructor(private val token: String) : Cert {
    override fun certToken(): String = token

    override fun certType(): String = TYPE

    override fun toString(): String = "TokenCert($token)"

    companion object {
        /**
         * Same text as CERT_TYPE_TOKEN, so a TokenCert reports the same type as a cert built by
         * findCert.
         */
        const val TYPE = "token"

        @JvmStatic
        fun with(token: String): Cert = TokenCert(token)
    }
}
