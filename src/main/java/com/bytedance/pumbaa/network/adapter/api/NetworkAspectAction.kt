package com.bytedance.pumbaa.network.adapter.api

/**
 * What the network handlers decided to do with a request, with the rule's parameters.
 */
abstract class NetworkAspectAction(private val params: Map<String, Any?>) {
    fun params(): Map<String, Any?> = params

    override fun toString(): String = "${javaClass.simpleName}($params)"
}
