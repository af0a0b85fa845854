package com.bytedance.pumbaa.common.business.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Receives the activity events of AppStatusMonitor, keeps the last one, hands each to the
 * registered callbacks and to [ProcessLifecycle]. With API 29+ the pre and the regular callback
 * both arrive; a repeated event for the same activity is dropped.
 */
object ActivityLifecycle {

    /**
     * The last activity event seen: the activity's class name and the event.
     */
    data class ActivityState(val name: String, val event: String, val hash: Int)

    @Volatile
    var lastActivityState: ActivityState? = null
        private set

    private val callbacks = CopyOnWriteArraySet<Application.ActivityLifecycleCallbacks>()

    @Volatile
    private var resumed: WeakReference<Activity>? = null

    /**
     * The activity resumed last, while it is alive and not finishing.
     */
    val resumedActivity: Activity?
        get() = resumed?.get()?.takeUnless { it.isFinishing }

    fun registerLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
        callbacks.add(callback)
    }

    fun unregisterLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
        callbacks.remove(callback)
    }

    private fun record(activity: Activity, event: String): Boolean {
        val state = ActivityState(activity.javaClass.name, event, System.identityHashCode(activity))
        if (state == lastActivityState) {
            return false
        }
        lastActivityState = state
        return true
    }

    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        if (!record(activity, "onCreate")) return
        callbacks.forEach { it.onActivityCreated(activity, savedInstanceState) }
    }

    fun onStart(activity: Activity) {
        if (!record(activity, "onStart")) return
        ProcessLifecycle.onActivityStarted(activity)
        callbacks.forEach { it.onActivityStarted(activity) }
    }

    fun onResume(activity: Activity) {
        if (!record(activity, "onResume")) return
        resumed = WeakReference(activity)
        ProcessLifecycle.onActivityResumed(activity)
        callbacks.forEach { it.onActivityResumed(activity) }
    }

    fun onPause(activity: Activity) {
        if (!record(activity, "onPause")) return
        callbacks.forEach { it.onActivityPaused(activity) }
    }

    fun onStop(activity: Activity) {
        if (!record(activity, "onStop")) return
        ProcessLifecycle.onActivityStopped(activity)
        callbacks.forEach { it.onActivityStopped(activity) }
    }

    fun onDestroy(activity: Activity) {
        if (!record(activity, "onDestroy")) return
        callbacks.forEach { it.onActivityDestroyed(activity) }
    }
}
