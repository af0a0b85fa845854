/*
 * Bundles getters that fetch dispatch, domain and escape-traffic settings on demand; any may
 * return null.
 */
package com.bytedance.privacy.dispatch.api.settings

import com.bytedance.privacy.basics.DispatchModel
import com.bytedance.privacy.basics.DomainModel

data class DispatchSettingsModel(
    val dispatchModelGetter: () -> DispatchModel?,
    val domainModelGetter: () -> DomainModel?,
    val escapeTrafficUpstreamModelGetter: () -> EscapeTrafficUpstreamModel?
) {
    /**
     * Prints the getter objects, not their models, so no getter runs here.
     */
    override fun toString(): String {
        return "DispatchSettingsModel(dispatchModelGetter=$dispatchModelGetter, domainModelGetter=$domainModelGetter, escapeTrafficUpstreamModelGetter=$escapeTrafficUpstreamModelGetter)"
    }
}
