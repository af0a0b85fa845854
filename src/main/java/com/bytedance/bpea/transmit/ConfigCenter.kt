package com.bytedance.bpea.transmit

/**
 * Each hook check needs both enable and its own flag, so clearing enable turns every hook off at
 * once.
 */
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
     * Decides whether addData copies before writing and whether capture shares the live context
     * instead of copying it.
     */
    var enableCoW = false
    var enableObjPool = false
    var handlerOptimizeMode = 0
    var enableMsgObjHook = true
    /**
     * Cap on pooled contexts. recycle drops a context once the pool reaches this count.
     */
    var objPoolSize = 200

    fun isThreadHookEnable(): Boolean {
        return enable && enableThreadHook
    }

    fun isHandlerThreadHookEnable(): Boolean {
        return enable && enableHandlerThreadHook
    }

    fun isAsyncTaskHookEnable(): Boolean {
        return enable && enableAsyncTaskHook
    }

    fun isHandlerHookEnable(): Boolean {
        return enable && enableHandlerHook
    }

    fun isThreadPoolHookEnable(): Boolean {
        return enable && enableThreadPoolHook
    }

    fun isCoroutineHookEnable(): Boolean {
        return enable && enableCoroutineHook
    }

    fun isTimerHookEnable(): Boolean {
        return enable && enableTimerHook
    }

    fun isIntentServiceHookEnable(): Boolean {
        return enable && enableIntentServiceHook
    }

    fun isJobIntentServiceHookEnable(): Boolean {
        return enable && enableJobIntentServiceHook
    }

    fun isWorkManagerHookEnable(): Boolean {
        return enable && enableWorkManagerHook
    }

    fun isHandlerReflectHookEnable(): Boolean {
        return enable && enableHandlerReflectHook
    }
}
