package com.bytedance.pumbaa.network.adapter.api

/**
 * Change the request: params hold "scheme", "header", "query" and "cookie" objects, each with
 * "update" and "remove".
 */
class NetworkModifyAction(params: Map<String, Any?>) : NetworkAspectAction(params)
