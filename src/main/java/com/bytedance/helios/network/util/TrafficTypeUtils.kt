/*
 * Treats a network event as third-party traffic when the hash of its call-site class is in a
 * configured set.
 */
package com.bytedance.helios.network.util

import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.api.event.INetworkEvent

internal object TrafficTypeUtils {

    /**
     * The set is read only once, on first use. If the settings are still null at that point, it
     * stays empty for the life of the process.
     */
    private val thirdPartySDKCallSite: Set<String> by lazy {
        NetworkComponent.settings?.networkConfig?.thirdPartySDKCallSite ?: emptySet()
    }
    fun isRequestFrom3rdParty(event: INetworkEvent): Boolean {
        val hash = event.baseEvent.invokeContext.extraInfo?.hashOfCallSiteClass
        return thirdPartySDKCallSite.contains(hash)
    }

}
