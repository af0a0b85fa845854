/*
 * The severity of an Event; EventCenter logs the WARN and ERROR ones.
 */
package com.bytedance.bpea.core.event

enum class EventLevel {
    INFO,
    WARN,
    ERROR
}
