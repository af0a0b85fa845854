package com.bytedance.pumbaa.core.event

/**
 * An event handed to the rule engine: its trigger id, its trigger biz and the context it queries.
 */
interface BaseEvent {
    fun triggerId(): String

    fun triggerBiz(): String

    fun contextInfo(): IContextInfo
}
