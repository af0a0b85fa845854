/*
 * Tracks whether the app is in the foreground by counting started activities, and notifies
 * registered listeners when that count rises from zero to one or falls back to zero.
 * registerAppLifecycle hooks one lazily created callback into the Application. onActivityStarted
 * and onActivityStopped share the start counter and a count of stops caused by configuration
 * changes, so a rotation's stop and start pair is not reported. Listeners receive true only on the
 * first foreground transition.
 */
package com.bytedance.lv.ug.base.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.bytedance.lv.ug.base.utils.BaseLoggerImpl

object ActivityStackManager {
    private const val TAG = "ActivityStackManager"

    /**
     * Started activities not yet stopped; both callbacks clamp it at zero so an unmatched stop
     * cannot leave it negative.
     */
    private var activityStartCount = 0
    private val appStatusListeners = ArrayList<OnAppStatusListener>()
    private var isFirstResume = true
    /**
     * Stops made while an activity changes configuration; each later start consumes one without
     * counting. For example, on rotation the stop raises this to 1 and leaves the start count at
     * 1, then the start lowers this to 0, and no event fires.
     */
    private var changingConfigurationCount = 0

    /**
     * 栈生命周期
     */
    private val stackLifecycleCallback by lazy {
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {
                BaseLoggerImpl.d(TAG, "onActivityStarted $activity")
                if (changingConfigurationCount > 0) {
                    changingConfigurationCount--
                    return
                }
                if (activityStartCount <= 0) {
                    activityStartCount = 0
                }
                activityStartCount++
                if (activityStartCount == 1) {
                    BaseLoggerImpl.d(TAG, "app enters foreground")
                    // Iterates under the same object lock that registerAppStatusListener takes, so
                    // a registration cannot change the list mid-iteration.
                    synchronized(ActivityStackManager) {
                        appStatusListeners.forEach {
                            it.onForeGround(isFirstResume)
                        }
                    }
                    // Cleared after the first notification, so later foreground events pass false.
                    isFirstResume = false
                }
            }

            override fun onActivityStopped(activity: Activity) {
                BaseLoggerImpl.d(TAG, "onActivityStopped $activity")
                if (activity.isChangingConfigurations) {
                    changingConfigurationCount++
                    return
                }
                activityStartCount--
                if (activityStartCount <= 0) {
                    activityStartCount = 0
                    BaseLoggerImpl.d(TAG, "app enters background")
                    synchronized(ActivityStackManager) {
                        appStatusListeners.forEach {
                            it.onBackGround()
                        }
                    }
                }
            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }


            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }
        }
    }

    /**
     * 注册应用生命周期
     */
    fun registerAppLifecycle(app: Application) {
        // Unregistering first keeps repeated calls from adding the callback twice, which would
        // count each start and stop twice.
        app.unregisterActivityLifecycleCallbacks(stackLifecycleCallback)
        app.registerActivityLifecycleCallbacks(stackLifecycleCallback)
    }

    fun registerAppStatusListener(appStatusListener: OnAppStatusListener) {
        synchronized(this) {
            if (!appStatusListeners.contains(appStatusListener)) {
                appStatusListeners.add(appStatusListener)
            }
        }
    }
}
