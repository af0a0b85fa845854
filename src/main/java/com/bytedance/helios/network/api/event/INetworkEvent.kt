package com.bytedance.helios.network.api.event

import com.bytedance.helios.api.consumer.BaseEvent

/**
 * A network event: a request, a stack of requests or a request's content, on top of the common
 * event part.
 */
interface INetworkEvent {
    var baseEvent: BaseEvent
}
