package com.bytedance.pumbaa.network.adapter.api

/**
 * Drop the request; params may carry "errCode" and "msg".
 */
class NetworkFuseAction(params: Map<String, Any?>) : NetworkAspectAction(params)
