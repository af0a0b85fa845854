/*
 * Tracks the most recently resumed activities, newest first and at most three. It holds them
 * through weak references, so the list never keeps an activity alive. One application lifecycle
 * callback, registered on the first monitor call, updates the list on resume and on destroy. Every
 * write and read goes through a lock on the list, so the getters can be called from any thread.
 */
package com.bytedance.privacy.sandbox.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps the last three distinct native pages the user went to (most recent first), from the
 * activity lifecycle: a page counts when it is resumed, and a destroyed page leaves the list.
 */
object ActivityRecorder {
    private const val MAX_RECORDS = 3

    private val monitoring = AtomicBoolean(false)
    private val records = ArrayList<WeakReference<Activity>>()

    @JvmStatic
    fun monitor(application: Application) {
        // compareAndSet lets only the first call register the callback, even when several threads
        // call at once; every later call returns at once.
        if (!monitoring.compareAndSet(false, true)) {
            return
        }
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                synchronized(records) {
                    // Removing the same activity before inserting it keeps the entries distinct:
                    // with [B, A], resuming A again gives [A, B], not [A, B, A]. References whose
                    // activity has been collected are pruned in the same pass.
                    records.removeAll { it.get() == null || it.get() === activity }
                    records.add(0, WeakReference(activity))
                    // After an insert the list holds at most four entries, so this removes only
                    // the oldest one at the end.
                    while (records.size > MAX_RECORDS) {
                        records.removeAt(records.size - 1)
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                synchronized(records) {
                    records.removeAll { it.get() == null || it.get() === activity }
                }
            }
        })
    }

    /**
     * An index past the end and an entry whose activity was collected both give null.
     */
    private fun recordAt(index: Int): Activity? = synchronized(records) {
        records.getOrNull(index)?.get()
    }

    @JvmStatic
    fun getTopActivity(): Activity? = recordAt(0)

    @JvmStatic
    fun getSecondLastActivity(): Activity? = recordAt(1)

    @JvmStatic
    fun getThirdLastActivity(): Activity? = recordAt(2)
}
