package com.bytedance.pumbaa.hybrid.monitor.webview.scene

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bytedance.pumbaa.hybrid.monitor.config.WebViewMonitorConfig

/**
 * Records a conversion when a fragment of a page is resumed: from the page to the fragment.
 */
class FragmentSceneMonitor(private var config: WebViewMonitorConfig?) : FragmentManager.FragmentLifecycleCallbacks() {

    fun setConfig(config: WebViewMonitorConfig?) {
        this.config = config
    }

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        if (config?.enable != true) return
        val page = f.activity?.javaClass?.name
        ConversionRecorder.onPageCreated(f.javaClass.name, page)
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        ConversionRecorder.onPageDestroyed(f.javaClass.name)
    }
}
