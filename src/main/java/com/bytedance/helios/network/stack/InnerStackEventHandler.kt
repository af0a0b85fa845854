/*
 * Marks network stack events whose URLs fall under a configured scene. A scene applies when its
 * targets contain the event's invoke id and it passes its sample rate. Each non-blank URI is then
 * tested by substring against the scene's block list, or against its allow list when the block
 * list is empty. A hit records the scene name for that URI, flags the event for stack or info
 * collection, and sets the report flag on the base event's handle result.
 */
package com.bytedance.helios.network.stack

import android.net.Uri
import com.bytedance.helios.api.config.SceneConfig
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.event.NetworkStackEvent
import com.bytedance.helios.network.api.handler.NetworkEventHandler
import com.bytedance.helios.network.sampletrate.SampleRateManager

/**
 * 内置堆栈策略处理.
 */
internal object InnerStackEventHandler : NetworkEventHandler {
    override fun handleEvent(event: INetworkEvent) {
        val stackConfig = NetworkComponent.settings?.networkConfig?.stackConfig ?: return
        if (event is NetworkStackEvent) {
            val invokeContext = event.baseEvent.invokeContext

            stackConfig.sceneConfigs.forEach { scene ->
                if (scene.targets.contains(invokeContext.id)) {
                    if (SampleRateManager.generateSampleRateResult(scene.sampleRate)) {
                        if (scene.blockList.isNotEmpty()) {
                            event.uris.forEach { uri ->
                                val urlString = uri.toString()
                                if (urlString.isNotBlank() && scene.blockList.any { urlString.contains(it) }) {
                                    handleHitUrl(event, scene, uri)
                                }
                            }
                        } else if (scene.allowList.isNotEmpty()) {
                            event.uris.forEach { uri ->
                                val urlString = uri.toString()
                                if (urlString.isNotBlank() && !scene.allowList.any {
                                    urlString.contains(
                                        it
                                    )
                                }) {
                                    handleHitUrl(event, scene, uri)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun handleHitUrl(
        event: NetworkStackEvent,
        scene: SceneConfig,
        uri: Uri
    ) {

        val uriScenes = event.uriScenes
        // Scene names accumulate per URI, so a URI matched by two scenes keeps both names; if the
        // stored value is not a MutableSet, a new set is started.
        val sceneSet = (uriScenes[uri] as? MutableSet<String>) ?: mutableSetOf()
        sceneSet.add(scene.name)

        uriScenes[uri] = sceneSet

        if (scene.isCollectStack) {
            event.isCollectStack = true
        } else {
            event.isCollectInfo = true
        }

        event.baseEvent.handleResult.apply {
            report = true
        }
    }

    override fun priority() = -100

    override fun stage() = 8
}
