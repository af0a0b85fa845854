/*
 * String identifiers for three third-party network targets: HTTP DNS, Google DNS and Google auth.
 */
package com.bytedance.lvpro.ttp.config

object SandboxNetworkDFID {
    const val THIRD_PARTY_DFID_HTTP_DNS = "http_dns"

    const val THIRD_PARTY_DFID_GOOGLE_DNS = "google_dns"

    const val THIRD_PARTY_DFID_GOOGLE_AUTH = "google_auth"
}
