package com.bytedance.helios.sdk

/**
 * A monitored sensitive API: its id and the resource (category) it belongs to.
 */
open class ApiConfig(val resourceId: String, val resourceName: String, val id: Int) {
    override fun toString(): String = "ApiConfig($id, $resourceId/$resourceName)"
}
