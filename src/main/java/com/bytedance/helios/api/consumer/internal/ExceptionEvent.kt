package com.bytedance.helios.api.consumer.internal

import com.bytedance.helios.api.consumer.Event

/**
 * An error inside Helios itself, reported with its label (where it happened).
 */
class ExceptionEvent(
    val thread: Thread,
    val throwable: Throwable,
    val label: String,
    val extra: Map<String, Any?>? = null
) : Event("exception") {
    constructor(exception: Throwable, label: String) : this(Thread.currentThread(), exception, label)

    constructor(throwable: Throwable, label: String, extra: Map<String, Any?>?) :
            this(Thread.currentThread(), throwable, label, extra)
}
