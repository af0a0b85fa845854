/*
 * Each activity creation, while enabled, records a move from the activity last created or resumed
 * to the new one. Each destruction drops that activity's conversions and url records, even when
 * monitoring is off.
 */
package com.bytedance.pumbaa.hybrid.monitor.webview.scene

import android.app.Activity
import android.os.Bundle
import com.bytedance.pumbaa.common.business.lifecycle.SimpleActivityLifecycleCallbacks
import com.bytedance.pumbaa.hybrid.monitor.config.WebViewMonitorConfig
import com.bytedance.pumbaa.hybrid.monitor.webview.navigation.MonitorNavigationInterceptor

/**
 * Turns activity creation into page conversions and drops a page's url records when it is gone.
 */
class ActivitySceneMonitor(private var config: WebViewMonitorConfig?) : SimpleActivityLifecycleCallbacks() {

    /**
     * Class name of the activity last created or resumed; it becomes the caller of the next
     * conversion.
     */
    private var lastPage: String? = null

    fun setConfig(config: WebViewMonitorConfig?) {
        this.config = config
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (config?.enable != true) return
        val name = activity.javaClass.name
        // lastPage is passed before it is replaced, so creating B after A records a move from A to
        // B.
        ConversionRecorder.onPageCreated(name, lastPage)
        lastPage = name
    }

    override fun onActivityResumed(activity: Activity) {
        lastPage = activity.javaClass.name
    }

    override fun onActivityDestroyed(activity: Activity) {
        val name = activity.javaClass.name
        ConversionRecorder.onPageDestroyed(name)
        MonitorNavigationInterceptor.removeUrlRecords(name, System.identityHashCode(activity).toString())
    }
}
