package com.bytedance.pumbaa.common.business.lifecycle

import android.app.Activity
import android.os.SystemClock
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Foreground/background state of the process, counted from started and stopped activities.
 */
object ProcessLifecycle {

    /**
     * Process events come with the first started / last stopped activity; app events with the
     * first resumed activity after a background period and with the background itself.
     */
    interface Callbacks {
        fun onProcessForeground()
        fun onProcessBackground()
        fun onAppForeground()
        fun onAppBackground()
    }

    private val callbacks = CopyOnWriteArraySet<Callbacks>()
    private var startedCount = 0
    private var initialized = false

    /** Elapsed-realtime millis when the process went to the background, 0 while in foreground. */
    @Volatile
    private var backgroundSince = 0L

    @Volatile
    var topActivity: String? = null
        private set

    /**
     * Milliseconds the process has been in the background, 0 while it is in the foreground.
     */
    val backgroundDuration: Long
        get() = if (backgroundSince == 0L) 0L else SystemClock.elapsedRealtime() - backgroundSince

    fun initialize() {
        initialized = true
    }

    fun deInitialize() {
        initialized = false
        callbacks.clear()
    }

    fun registerLifecycleCallbacks(callback: Callbacks) {
        callbacks.add(callback)
    }

    fun unregisterLifecycleCallbacks(callback: Callbacks) {
        callbacks.remove(callback)
    }

    /**
     * True when the process has been in the background for longer than [minDurationMillis].
     */
    fun isAppBackground(minDurationMillis: Long): Boolean {
        return backgroundSince != 0L && backgroundDuration >= minDurationMillis
    }

    @Synchronized
    internal fun onActivityStarted(activity: Activity) {
        startedCount++
        topActivity = activity.javaClass.name
        if (startedCount == 1) {
            val wasBackground = backgroundSince != 0L
            backgroundSince = 0L
            if (initialized) {
                callbacks.forEach { it.onProcessForeground() }
                if (wasBackground) callbacks.forEach { it.onAppForeground() }
            }
        }
    }

    internal fun onActivityResumed(activity: Activity) {
        topActivity = activity.javaClass.name
    }

    @Synchronized
    internal fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
        if (startedCount == 0) {
            backgroundSince = SystemClock.elapsedRealtime().coerceAtLeast(1L)
            if (initialized) {
                callbacks.forEach { it.onProcessBackground() }
                callbacks.forEach { it.onAppBackground() }
            }
        }
    }
}
