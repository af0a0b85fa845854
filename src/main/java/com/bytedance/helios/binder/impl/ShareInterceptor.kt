package com.bytedance.helios.binder.impl

import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches activities being started with shared data (app-to-app calls): each listener is told of
 * the intent with the stack that started it, and may stop the start.
 */
object ShareInterceptor {
    interface Listener {
        /**
         * True stops the activity from being started.
         */
        fun onStartActivity(intent: Intent, throwable: Throwable): Boolean

        fun onSendPendingIntent(intent: Intent, throwable: Throwable): Boolean

        fun onSendBroadcast(intent: Intent, throwable: Throwable): Boolean

        fun onStartService(intent: Intent, throwable: Throwable): Boolean

        fun onBindService(intent: Intent, throwable: Throwable): Boolean

        fun name(): String
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    @Volatile
    var isReportEnabled = false
        private set

    @JvmStatic
    fun registerListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun reportEnabled(enabled: Boolean) {
        isReportEnabled = enabled
    }

    /**
     * Called where an activity is started; true when a listener stops the start.
     */
    @JvmStatic
    fun onStartActivity(intent: Intent): Boolean {
        val stack = Throwable()
        return listeners.fold(false) { stop, listener -> listener.onStartActivity(intent, stack) || stop }
    }
}
