/*
 * Converts requests of the channel named by targetChannel to JSON strings and back;
 * SerializeManager picks an implementation by that channel.
 */
package com.jalnemex.debug.serializer

import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.ITTPOrbuRequestPayload

interface ISerializer {

    fun serialize(request: ITTPOrbuRequest<out ITTPOrbuRequestPayload>): String?

    fun deserialize(jsonString: String): ITTPOrbuRequest<ITTPOrbuRequestPayload>?

    fun targetChannel(): Channel

}
