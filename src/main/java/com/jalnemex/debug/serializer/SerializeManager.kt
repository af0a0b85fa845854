/*
 * Routes serialize and deserialize calls to the registered ISerializer whose targetChannel equals
 * the wanted channel, and returns null when none matches.
 */
package com.jalnemex.debug.serializer

import com.ss.android.ugc.aweme.framework.services.ServiceManager
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.ITTPOrbuRequestPayload

internal object SerializeManager {

    /**
     * Fetched once, when this object is first used, and kept for its lifetime.
     */
    private val serializerList: Set<ISerializer> =
        ServiceManager.get().getServices(ISerializer::class.java)

    fun serialize(request: ITTPOrbuRequest<out ITTPOrbuRequestPayload>): String? {
        // The first match in set order wins, and its result, null included, is returned without
        // trying other serializers.
        serializerList.forEach {
            if (it.targetChannel() == request.channel()) {
                return it.serialize(request)
            }
        }
        return null
    }

    fun deserialize(jsonString: String, channel: Channel): ITTPOrbuRequest<ITTPOrbuRequestPayload>? {
        serializerList.forEach {
            if (it.targetChannel() == channel) {
                return it.deserialize(jsonString)
            }
        }
        return null
    }

}
