package com.bytedance.pumbaa.hybrid.monitor.webview.router

import android.content.Intent
import com.bytedance.pumbaa.hybrid.inner.base.utils.SchemaFormatter
import com.bytedance.pumbaa.hybrid.monitor.config.WebViewMonitorConfig
import com.bytedance.pumbaa.hybrid.monitor.webview.scene.Conversion
import com.bytedance.pumbaa.hybrid.monitor.webview.scene.ConversionRecorder

/**
 * Sees each activity start from the hooks and keeps it, with its call stack and url, until the
 * started page is created. Never blocks a start.
 */
class ActivityInterceptor(var config: WebViewMonitorConfig?) {

    /**
     * caller is the object that started the activity (an Activity, Fragment or Context).
     * Returns true to block the start, which this monitor never does.
     */
    fun intercept(caller: Any?, intent: Intent?): Boolean {
        if (config?.enable != true || intent == null) return false
        val callee = intent.component?.className ?: return false
        ConversionRecorder.recordStart(
            Conversion(
                caller = caller?.javaClass?.name,
                callee = callee,
                callerComponent = caller?.javaClass?.name,
                tr = Throwable("start $callee"),
                formatSchema = SchemaFormatter.format(intent.dataString)
            )
        )
        return false
    }
}
