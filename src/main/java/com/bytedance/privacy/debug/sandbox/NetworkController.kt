/*
 * Hooks GlobalNetworkMonitor.handleNetworkErrorEvent through Lancet. After the original handler
 * runs, the event's scene is mapped to a channel and a status, and only blocked requests are
 * stored in SandboxController.
 */
package com.bytedance.privacy.debug.sandbox

import com.bytedance.privacy.sandbox.api.report.EventSceneEnum
import com.bytedance.privacy.sandbox.channel.network.NetworkErrorEvent
import me.ele.lancet.base.Origin
import me.ele.lancet.base.Scope
import me.ele.lancet.base.annotations.Insert
import me.ele.lancet.base.annotations.TargetClass

object NetworkController {
    @Insert(
        value = "handleNetworkErrorEvent",
        mayCreateSuper = false
    )
    @TargetClass(
        value = "com.bytedance.privacy.sandbox.channel.network.GlobalNetworkMonitor",
        scope = Scope.ALL_SELF
    )
    fun handleNetworkErrorEvent(event: NetworkErrorEvent) {
        // Runs the hooked method's own body first, so the recording below only adds to it.
        Origin.callVoid()

        // The linked map keeps these keys in insertion order, with Host first.
        val content = linkedMapOf<String, String>()
        content["Host"] = event.host
        content["Path"] = event.path
        content["Network Type"] = event.networkType

        var recordChannel: RecordChannel? = null
        var status: RecordStatus? = null

        // Block scenes yield CHECK_FAILED and intercept scenes yield REQUEST_ESCAPE; any other
        // scene returns without building a record.
        when (event.scene) {
            EventSceneEnum.AG_NETWORK_BLOCK,
            EventSceneEnum.AG_NETWORK_INTERCEPT -> { //自家逃逸禁网
                recordChannel = RecordChannel.AG_NETWORK
                status = if (event.scene == EventSceneEnum.AG_NETWORK_INTERCEPT) {
                    RecordStatus.REQUEST_ESCAPE
                } else {
                    RecordStatus.CHECK_FAILED
                }
                // Only own-network events carry the source host in their content.
                content["Source Host"] = event.sourceHost
            }

            EventSceneEnum.THIRD_PARTY_NETWORK_BLOCK,
            EventSceneEnum.THIRD_PARTY_NETWORK_INTERCEPT -> { //三方SDK逃逸
                recordChannel = RecordChannel.THIRD_PARTY_NETWORK
                status = if (event.scene == EventSceneEnum.THIRD_PARTY_NETWORK_INTERCEPT) {
                    RecordStatus.REQUEST_ESCAPE
                } else {
                    RecordStatus.CHECK_FAILED
                }
            }
            else -> return
        }

        // REQUEST_ESCAPE results are dropped here; recordChannel is non-null because CHECK_FAILED
        // is only set in branches that also set it.
        if (status == RecordStatus.CHECK_FAILED) {
            SandboxController.addDFIDCheckRecord(
                DfidCheckRecord(
                    dfid = event.dfid,
                    channel = recordChannel!!,
                    status = status,
                    statusCode = event.statusCode,
                    content = content
                )
            )
        }
    }
}
