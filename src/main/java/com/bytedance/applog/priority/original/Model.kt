package com.bytedance.applog.priority.original

/**
 * The kinds of priority events, with the type number they are reported under.
 */
object Model {
    enum class EventType(val type: Int) {
        Launch(1),
        Terminate(2),
        Event(3),
    }
}
