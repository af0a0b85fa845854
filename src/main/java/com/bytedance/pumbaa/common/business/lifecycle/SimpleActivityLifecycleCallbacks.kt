/*
 * Implements every method of Application.ActivityLifecycleCallbacks with an empty body. A
 * subclass, such as the activity hook in FragmentLifecycle, then overrides only the events it
 * uses.
 */
package com.bytedance.pumbaa.common.business.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Empty [Application.ActivityLifecycleCallbacks], including the API 29 pre/post methods, so a
 * subclass overrides only what it needs.
 */
open class SimpleActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * The pre and post methods were added to the interface in API 29 with default bodies. Older
     * platforms never call them, and overriding them empty here means subclasses never have to
     * declare them.
     */
    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPreStarted(activity: Activity) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPostStarted(activity: Activity) {}
    override fun onActivityPreResumed(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPostResumed(activity: Activity) {}
    override fun onActivityPrePaused(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityPostPaused(activity: Activity) {}
    override fun onActivityPreStopped(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityPostStopped(activity: Activity) {}
    override fun onActivityPreSaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityPostSaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityPreDestroyed(activity: Activity) {}
    /**
     * ActivityLifecycle calls only created, started, resumed, paused, stopped and destroyed on its
     * registered callbacks. A subclass registered there therefore gets no pre, post or save-state
     * calls.
     */
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityPostDestroyed(activity: Activity) {}
}
