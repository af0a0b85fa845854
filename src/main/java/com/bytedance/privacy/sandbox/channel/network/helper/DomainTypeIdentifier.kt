package com.bytedance.privacy.sandbox.channel.network.helper

import com.jalnemex.core.config.IDomainTypeIdentifier

/**
 * Tells the sandbox SDK whether a host is the app's own (tt_1st) or a third party's (bd_3rd), the
 * same labels the network monitor's domain recognition gives while the sandbox network channel is
 * on. Null when the host or the domain model is missing.
 */
object DomainTypeIdentifier : IDomainTypeIdentifier {
    private const val FIRST_PARTY = "tt_1st"
    private const val THIRD_PARTY = "bd_3rd"

    override fun identify(host: String?): String? {
        if (host.isNullOrEmpty()) {
            return null
        }
        return NetworkHelper.isThirdPartyDomain(host)?.let { isThirdParty ->
            if (isThirdParty) THIRD_PARTY else FIRST_PARTY
        }
    }
}
