/*
 * Reports each App2App call as a privacy event through EventPipeline. The data is serialized to
 * JSON, and its call site is carried as a separate field. Upload runs on a cached thread pool when
 * App2AppManager enables async upload, and otherwise on the caller's thread. It never claims the
 * event, so later interceptors still run.
 */
package com.bytedance.pumbaa.app2app.interceptor

import com.bytedance.bpea.transmit.hook.ExecutorsHook
import com.bytedance.pumbaa.app2app.App2AppManager
import com.bytedance.pumbaa.app2app.data.App2AppData
import com.bytedance.pumbaa.app2app.debugLog
import com.bytedance.pumbaa.app2app.reportError
import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.EventPipeline
import com.bytedance.pumbaa.core.event.PrivacyEvent
import com.bytedance.pumbaa.core.event.signal.DirectValue
import com.google.gson.Gson
import java.util.concurrent.ExecutorService

object FactEventInterceptor: App2appInterceptor {

    private val gson = Gson()
    private val executor: ExecutorService = ExecutorsHook.newCachedThreadPool()

    override fun intercept(apiId: Int, appData: App2AppData): Boolean {
        if (App2AppManager.isEnableAsyncUpload()) {
            executor.execute {
                upload(apiId, appData)
            }
        } else {
            upload(apiId, appData)
        }
        return false
    }

    private fun upload(apiId: Int, appData: App2AppData) {
        try {
            // don't upload callSite param
            val callSite = appData.callSite
            // callSite is cleared on the passed object itself and never put back. It stays out of
            // the JSON, and anyone reading appData afterwards sees null.
            appData.callSite = null
            val jsonStr = gson.toJson(appData)
            debugLog("event", "apiId:${apiId} event:${jsonStr}")
            val privacyEvent = PrivacyEvent("${apiId}", "app2app")
            privacyEvent.addCallSiteInfo("app2app_params", DirectValue(ContextType.String, jsonStr))
            privacyEvent.addCallSiteInfo("call_site", DirectValue(ContextType.String, callSite))
            // The results are walked through but not used.
            for (result in EventPipeline.handleEvent(privacyEvent)) {
                // do nothing
            }
        } catch (t: Throwable) {
            // Errors are reported, not thrown, so a failed upload never reaches the caller, even
            // in synchronous mode.
            reportError(t, "app2app_error_fact_intercept_fail")
        }
    }

}
