/*
 * Network event handler that passes only NetworkApiEvent instances on to the scene identify
 * helper, returning early for any other event type, and reports a fixed priority of 0 and stage 4.
 */
package com.bytedance.lvpro.ttp.helper

import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkApiEvent
import com.bytedance.helios.network.api.handler.NetworkEventHandler

object FBVNetworkEventMonitor : NetworkEventHandler {

    override fun handleEvent(event: INetworkEvent) {
        val networkEvent = event as? NetworkApiEvent ?: return

        FBVSceneIdentifyHelper.reportRequestCallback(networkEvent)
    }

    override fun priority(): Int {
        return 0
    }

    override fun stage(): Int {
        return 4
    }
}
