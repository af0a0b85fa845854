package com.bytedance.helios.api.consumer

/**
 * A Helios event: its type and its fields.
 */
open class Event(var eventType: String) {
    val data: MutableMap<String, Any?> = mutableMapOf()

    override fun toString(): String = "Event(type=$eventType, data=$data)"
}
