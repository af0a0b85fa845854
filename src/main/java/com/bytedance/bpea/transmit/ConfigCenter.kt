/*
 * Holds the process-wide switches read by the transmit code. Each is...HookEnable property is true
 * only when the master enable flag and its own hook flag are both set, so clearing enable turns
 * all of them off at once.
 */
package com.bytedance.bpea.transmit

internal object ConfigCenter {
    var debug = false
    @Volatile var enable = false
    @Volatile var enableTimerHook = false
    @Volatile var enableThreadHook = false
    @Volatile var enableHandlerThreadHook = false
    @Volatile var enableAsyncTaskHook = false
    @Volatile var enableHandlerHook = false
    @Volatile var enableThreadPoolHook = false
    @Volatile var enableCoroutineHook = false
    @Volatile var enableIntentServiceHook = false
    @Volatile var enableJobIntentServiceHook = false
    @Volatile var enableWorkManagerHook = false
    @Volatile var enableHandlerReflectHook = false
    /**
     * Chooses whether BPEATraceContextManager copies the context on each write or on capture; when
     * true, restore also skips recycling.
     */
    var enableCoW = false
    var enableObjPool = false
    var handlerOptimizeMode = 0
    var enableMsgObjHook = true
    /**
     * Upper bound on pooled BPEATraceContext instances; recycle stops adding contexts once the
     * pool reaches it.
     */
    var objPoolSize = 200

    val isThreadHookEnable: Boolean
        get() = enable && enableThreadHook

    val isHandlerThreadHookEnable: Boolean
        get() = enable && enableHandlerThreadHook

    val isAsyncTaskHookEnable: Boolean
        get() = enable && enableAsyncTaskHook

    val isHandlerHookEnable: Boolean
        get() = enable && enableHandlerHook

    val isThreadPoolHookEnable: Boolean
        get() = enable && enableThreadPoolHook

    val isCoroutineHookEnable: Boolean
        get() = enable && enableCoroutineHook

    val isTimerHookEnable: Boolean
        get() = enable && enableTimerHook

    val isIntentServiceHookEnable: Boolean
        get() = enable && enableIntentServiceHook

    val isJobIntentServiceHookEnable: Boolean
        get() = enable && enableJobIntentServiceHook

    val isWorkManagerHookEnable: Boolean
        get() = enable && enableWorkManagerHook

    val isHandlerReflectHookEnable: Boolean
        get() = enable && enableHandlerReflectHook
}
