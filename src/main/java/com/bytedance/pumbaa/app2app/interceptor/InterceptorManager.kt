/*
 * Keeps one registry of App2App data interceptors and one of raw Intent interceptors. Each call
 * runs a registry's interceptors in turn and stops at the first that returns true. The data
 * registry starts with FactEventInterceptor. Copy-on-write sets let interceptors be added or
 * removed while a pass is running, and adding the same instance twice has no effect.
 */
package com.bytedance.pumbaa.app2app.interceptor

import android.content.Intent
import com.bytedance.pumbaa.app2app.data.App2AppData
import java.util.concurrent.CopyOnWriteArraySet

object InterceptorManager : App2appInterceptor {

    private val interceptors = CopyOnWriteArraySet<App2appInterceptor>()
    private val activityInterceptors = CopyOnWriteArraySet<ActivityInterceptor>()

    init {
        interceptors.add(FactEventInterceptor)
    }

    override fun intercept(apiId: Int, appData: App2AppData): Boolean {
        // Runs in insertion order, so FactEventInterceptor sees every event before any interceptor
        // added later.
        for (interceptor in interceptors) {
            if (interceptor.intercept(apiId, appData)) {
                return true
            }
        }
        return false
    }

    fun interceptActivity(intent: Intent): Boolean {
        // With no activity interceptors registered, this returns false.
        for (interceptor in activityInterceptors) {
            if (interceptor.intercept(intent)) {
                return true
            }
        }
        return false
    }

    fun addInterceptor(interceptor: App2appInterceptor) {
        interceptors.add(interceptor)
    }

    fun removeInterceptor(interceptor: App2appInterceptor) {
        interceptors.remove(interceptor)
    }

    fun addActivityInterceptor(interceptor: ActivityInterceptor) {
        activityInterceptors.add(interceptor)
    }

    fun removeActivityInterceptor(interceptor: ActivityInterceptor) {
        activityInterceptors.remove(interceptor)
    }
}
