/*
 * Forwards fragment lifecycle events from FragmentActivities to a shared set of callbacks.
 * initialize registers an activity hook with ActivityLifecycle. Each FragmentActivity created
 * after that gets the single dispatcher registered on its support fragment manager. The dispatcher
 * relays five fragment events to every registered callback. Callbacks can be added before or after
 * initialize, because the set is read at each event.
 */
package com.bytedance.pumbaa.common.business.lifecycle

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Fragment events of every FragmentActivity, handed to the registered callbacks. It hooks each
 * FragmentActivity as it is created (through [ActivityLifecycle]).
 */
object FragmentLifecycle {

    private val callbacks = CopyOnWriteArraySet<FragmentManager.FragmentLifecycleCallbacks>()

    @Volatile
    private var initialized = false

    /**
     * One dispatcher serves every manager, so a callback sees events from all hooked activities.
     * Only created, view created, resumed, paused and destroyed are relayed.
     */
    private val dispatcher = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            callbacks.forEach { it.onFragmentCreated(fm, f, savedInstanceState) }
        }

        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            callbacks.forEach { it.onFragmentViewCreated(fm, f, v, savedInstanceState) }
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            callbacks.forEach { it.onFragmentResumed(fm, f) }
        }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            callbacks.forEach { it.onFragmentPaused(fm, f) }
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            callbacks.forEach { it.onFragmentDestroyed(fm, f) }
        }
    }

    private val activityHook = object : SimpleActivityLifecycleCallbacks() {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Activities created before initialize are never hooked. The flag also prevents
            // hooking if the hook is still reached after deInitialize.
            if (initialized && activity is FragmentActivity) {
                // Passing true also delivers events of child fragments nested inside each
                // fragment.
                activity.supportFragmentManager.registerFragmentLifecycleCallbacks(dispatcher, true)
            }
        }
    }

    fun initialize() {
        initialized = true
        ActivityLifecycle.registerLifecycleCallbacks(activityHook)
    }

    fun deInitialize() {
        // Managers that were already hooked keep the dispatcher, so their events still reach the
        // callbacks.
        initialized = false
        ActivityLifecycle.unregisterLifecycleCallbacks(activityHook)
    }

    fun registerLifecycleCallbacks(callback: FragmentManager.FragmentLifecycleCallbacks) {
        callbacks.add(callback)
    }

    fun unregisterLifecycleCallbacks(callback: FragmentManager.FragmentLifecycleCallbacks) {
        callbacks.remove(callback)
    }
}
