/*
 * Process-wide singleton that, on its first initialize call, registers activity lifecycle
 * callbacks that forward each stage to ActivityLifecycle. It also records the process importance
 * at that moment to decide whether the launch came from the user. Foreground setup finishes on a
 * caller-supplied executor, which then sets the completion flag and drains the queued
 * InitCallbacks once. Before that, registerInitCallback queues callbacks; afterwards it runs them
 * at once. The object's init block starts ProcessLifecycle and FragmentLifecycle on first access,
 * and deInitialize shuts those down and unregisters the activity callbacks.
 */
package com.bytedance.pumbaa.common.business

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.bytedance.pumbaa.common.business.lifecycle.ActivityLifecycle
import com.bytedance.pumbaa.common.business.lifecycle.FragmentLifecycle
import com.bytedance.pumbaa.common.business.lifecycle.ProcessLifecycle
import com.bytedance.pumbaa.common.business.lifecycle.SimpleActivityLifecycleCallbacks
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

object AppStatusMonitor {

    private const val TAG = "AppStatusMonitor"

    /**
     * Set to true by initialize just before the activity callbacks are registered; volatile so
     * readers on other threads see the change.
     */
    @Volatile
    var useLifecycle: Boolean = false

    /**
     * Kept so deInitialize can unregister the same callbacks from the same Application.
     */
    @Volatile
    internal var mApplication: Application? = null

    fun shouldUseLifecycle(): Boolean {
        return useLifecycle
    }

    /**
     * Set only at the end of the synchronized setup, so a later call returns early.
     */
    private val initialize = AtomicBoolean(false)
    /**
     * Becomes true on the executor thread, after ForegroundHolder.init has finished and before the
     * queued callbacks run.
     */
    private val initializationComplete = AtomicBoolean(false)
    /**
     * Defaults to true until initialize reads the real process importance.
     */
    private var launchFromUser = true
    private var importanceReasonCode = 0
    private var importanceReasonComponent: ComponentName? = null
    /**
     * A concurrent set, because callers add entries while the executor thread iterates and clears
     * them; registering the same callback twice keeps one entry.
     */
    private val initCallbacks =
        Collections.newSetFromMap(ConcurrentHashMap<InitCallback, Boolean>())
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    @JvmStatic
    fun initialize(application: Application, executor: Executor) {
        if (initialize.get()) {
            return
        }
        synchronized(this) {
            mApplication = application
            // On API 29 and up the platform delivers both the Pre and the plain callbacks for
            // create, start and resume, and both forward here. For pause, stop and destroy, the
            // plain callback is skipped there and only the Post variant forwards.
            lifecycleCallbacks = object : SimpleActivityLifecycleCallbacks() {

                override fun onActivityPreCreated(
                    activity: Activity,
                    savedInstanceState: Bundle?
                ) {
                    ActivityLifecycle.onCreate(activity, savedInstanceState)
                }

                override fun onActivityCreated(
                    activity: Activity,
                    savedInstanceState: Bundle?
                ) {
                    ActivityLifecycle.onCreate(activity, savedInstanceState)
                }

                override fun onActivityPreStarted(activity: Activity) {
                    ActivityLifecycle.onStart(activity)
                }

                override fun onActivityStarted(activity: Activity) {
                    ActivityLifecycle.onStart(activity)
                }

                override fun onActivityPreResumed(activity: Activity) {
                    ActivityLifecycle.onResume(activity)
                }

                override fun onActivityResumed(activity: Activity) {
                    ActivityLifecycle.onResume(activity)
                }

                override fun onActivityPaused(activity: Activity) {
                    // Below Q the Post callbacks are never delivered, so the plain callback is the
                    // only place to forward the pause.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        ActivityLifecycle.onPause(activity)
                    }
                }

                override fun onActivityPostPaused(activity: Activity) {
                    ActivityLifecycle.onPause(activity)
                }

                override fun onActivityStopped(activity: Activity) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        ActivityLifecycle.onStop(activity)
                    }
                }

                override fun onActivityPostStopped(activity: Activity) {
                    ActivityLifecycle.onStop(activity)
                }

                override fun onActivityDestroyed(activity: Activity) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        ActivityLifecycle.onDestroy(activity)
                    }
                }

                override fun onActivityPostDestroyed(activity: Activity) {
                    ActivityLifecycle.onDestroy(activity)
                }

            }
            useLifecycle = true
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks)

            //read process importance, obtain launchFromUser
            val info = ActivityManager.RunningAppProcessInfo()
            // Lower importance values mean more important. A visible foreground process reports
            // IMPORTANCE_FOREGROUND, so the check gives true; a process started for a service or a
            // cached process reports a larger value, so it gives false.
            ActivityManager.getMyMemoryState(info)
            launchFromUser = info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            importanceReasonCode =
                info.importanceReasonCode
            importanceReasonComponent = info.importanceReasonComponent
            // Done synchronously so a local foreground value exists before the asynchronous
            // ForegroundHolder.init runs.
            ForegroundHolder.setLocalForeground(launchFromUser)
            Log.d(TAG, "launchFromUser=$launchFromUser")
            // The callbacks run on the executor's thread, not on the caller's thread, and the set
            // is emptied afterwards so each queued callback fires once.
            executor.execute {
                ForegroundHolder.init(application, launchFromUser)
                initializationComplete.set(true)
                initCallbacks.forEach { i -> i.onInitComplete() }
                initCallbacks.clear()
            }

            initialize.set(true)
        }
    }

    @JvmStatic
    fun isInitializationComplete(): Boolean {
        return initializationComplete.get()
    }

    @JvmStatic
    fun isLaunchFromUser(): Boolean {
        return launchFromUser
    }

    @JvmStatic
    fun getInitImportanceReasonCode(): Int {
        return importanceReasonCode
    }

    @JvmStatic
    fun getInitImportanceReasonComponent(): ComponentName? {
        return importanceReasonComponent
    }

    interface InitCallback {
        fun onInitComplete()
    }

    @JvmStatic
    fun registerInitCallback(callback: InitCallback) {
        if (isInitializationComplete()) {
            callback.onInitComplete()
            return
        }
        initCallbacks.add(callback)
    }

    @JvmStatic
    fun getActivityLifecycle(): ActivityLifecycle {
        return ActivityLifecycle
    }

    @JvmStatic
    fun getLastActivityName(): String {
        val topActivity = ProcessLifecycle.topActivity
        if (topActivity == null || topActivity == "null") {
            return ActivityLifecycle.lastActivityState?.name ?: "null"
        }
        return topActivity
    }

    @JvmStatic
    fun getFragmentLifecycle(): FragmentLifecycle {
        return FragmentLifecycle
    }

    @JvmStatic
    fun getProcessLifecycle(): ProcessLifecycle {
        return ProcessLifecycle
    }

    @JvmStatic
    fun deInitialize() {
        mApplication?.let { appRef ->
            ProcessLifecycle.deInitialize()
            FragmentLifecycle.deInitialize()
            appRef.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    @JvmStatic
    fun isTestEnv(): Boolean {
        return false
    }

    /**
     * Runs on the first access to the object, so both lifecycles are started even before
     * initialize is called.
     */
    init {
        ProcessLifecycle.initialize()
        FragmentLifecycle.initialize()
    }
}
