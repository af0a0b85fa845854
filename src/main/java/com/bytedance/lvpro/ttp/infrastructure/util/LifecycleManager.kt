/*
 * Tracks activity lifecycles for the whole app by registering one set of callbacks with the
 * Application and passing each event on to every listener added through addLifeCallBack. As events
 * pass through, it keeps a count of activities created but not yet destroyed, and a count of
 * activities started but not yet stopped that decides foreground versus background. It also
 * records the most recently resumed activity and the latest instance of each activity class, keyed
 * by class name. attachToApplication must run before any of this state changes, and
 * detachFromApplication stops the updates and drops all listeners but leaves the counters and map
 * as they are.
 */
package com.bytedance.lvpro.ttp.infrastructure.util

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object LifecycleManager {
    private const val TAG = "applife"
    private var activityCount = 0
    /**
     * Goes up in onActivityStarted and down in onActivityStopped, so a move from 0 to 1 marks the
     * app entering the foreground and a return to 0 marks the background.
     */
    private var foregroundActivityCount = 0
    /**
     * Counts each entry into the foreground, so starting A, stopping A and then starting B leaves
     * it at 2.
     */
    var foregroundTime = 0
    var topmostActivity: WeakReference<Activity> = WeakReference(null)
        private set
    /**
     * A second instance of the same class overwrites the first entry, because the key is only the
     * class name.
     */
    val activityMap: HashMap<String, WeakReference<Activity>> = HashMap()
    /**
     * A copy-on-write list lets a listener add or remove listeners while a dispatch loop is
     * running without disturbing that loop.
     */
    private val callbackList =
        CopyOnWriteArrayList<ActivityLifecycleCallbacks>()
    private val activityCallbacks: ActivityLifecycleCallbacks =
        object : ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
                for (callbacks in callbackList) callbacks.onActivityPaused(
                    activity
                )
            }

            override fun onActivityResumed(activity: Activity) {
                topmostActivity = WeakReference(activity)
                for (callbacks in callbackList) callbacks.onActivityResumed(
                    activity
                )
            }

            override fun onActivityStarted(activity: Activity) {
                foregroundActivityCount++
                if (foregroundActivityCount == 1) {
                    foregroundTime++
                    Log.i(TAG, "-----------app enters foreground!")
                }
                for (callbacks in callbackList) callbacks.onActivityStarted(
                    activity
                )
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityCount--
                val activityWeakReference =
                    activityMap[activity.javaClass.name]
                // Removes the entry only if it still points at this exact instance. Example: A#1
                // is created, then A#2 replaces it in the map, then A#1 is destroyed, and the
                // entry for A#2 is kept.
                if (activityWeakReference?.get() == activity) {
                    activityMap.remove(activity.javaClass.name)
                }
                for (callbacks in callbackList) callbacks.onActivityDestroyed(
                    activity
                )
            }

            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) {
                for (callbacks in callbackList) callbacks.onActivitySaveInstanceState(
                    activity, outState
                )
            }

            override fun onActivityStopped(activity: Activity) {
                foregroundActivityCount--
                if (foregroundActivityCount == 0) {
                    Log.i(TAG, "-----------app enters background!")
                }
                for (callbacks in callbackList) callbacks.onActivityStopped(
                    activity
                )
            }

            override fun onActivityCreated(
                activity: Activity,
                savedInstanceState: Bundle?
            ) {
                activityCount++
                activityMap[activity.javaClass.name] = WeakReference(activity)
                for (callbacks in callbackList) {
                    callbacks.onActivityCreated(activity, savedInstanceState)
                }
            }
        }

    fun attachToApplication(application: Application) {
        // Unregistering first makes repeated attach calls register the callbacks once rather than
        // counting every event twice.
        application.unregisterActivityLifecycleCallbacks(activityCallbacks)
        application.registerActivityLifecycleCallbacks(activityCallbacks)
    }

    fun detachFromApplication(application: Application) {
        application.unregisterActivityLifecycleCallbacks(activityCallbacks)
        // Counters, the map and topmostActivity keep their last values after this call.
        callbackList.clear()
    }

    val isInBackground: Boolean
        get() = foregroundActivityCount <= 0

    fun getActivityCount(): Int {
        return activityCount
    }

    fun getForegroundActivityCount(): Int {
        return foregroundActivityCount
    }

    fun addLifeCallBack(callback: ActivityLifecycleCallbacks) {
        callbackList.add(callback)
    }

    fun removeLifeCallBack(
        callback: ActivityLifecycleCallbacks
    ) {
        callbackList.remove(callback)
    }

}
