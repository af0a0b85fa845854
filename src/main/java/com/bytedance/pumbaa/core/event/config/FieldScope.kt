package com.bytedance.pumbaa.core.event.config

/**
 * Where a field's value comes from: the global signals, the call site of the event, or the engine.
 */
enum class FieldScope {
    Global,
    CallSite,
    Engine
}
