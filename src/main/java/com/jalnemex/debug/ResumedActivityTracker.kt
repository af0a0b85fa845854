package com.jalnemex.debug

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.jalnemex.debug.ui.AlertManager

/**
 * Does the work of LancetHook.onResume without bytecode weaving: tells AlertManager which activity
 * is resumed, so that its dialogs have a window. Registered by the app's start.
 */
class ResumedActivityTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        AlertManager.setCurrentActivity(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
