/*
 * Reports launches of other apps' activities as exception events without blocking them. init
 * copies the configured skip lists and registers an interceptor that returns false, so the
 * intercepted call goes ahead and each one is passed to shouldReportApp2AppEvent. That method
 * keeps only "startActivity" events, derives package, scheme and action, and asks isNeedSkip
 * before reporting through slardar and logging. The skip lists only grow, because init appends to
 * them and nothing clears them.
 */
package com.bytedance.privacy.sandbox.channel.app2app

import android.content.Intent
import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.api.channel.app2app.App2AppModel
import com.bytedance.pumbaa.app2app.data.App2AppData
import com.bytedance.pumbaa.app2app.interceptor.App2appInterceptor
import com.bytedance.pumbaa.app2app.interceptor.InterceptorManager

class App2AppMonitor {
    private val TAG = "Sandbox_LOG-App2AppMonitor"
    private val TTP_APP2APP_MONITOR = "TTP_APP2APP_MONITOR"
    private val pkgNameSkipList = mutableListOf<String>()
    private val schemaSkipList = mutableListOf<String>()
    private val actionSkipList = mutableListOf<String>()

    /**
     * Each call appends to the skip lists and registers one more interceptor, so calling init
     * twice duplicates both.
     */
    fun init(config: App2AppModel?) {
        SandboxManager.config?.log?.d(TAG, "App2AppMonitor has initialized")
        config?.monitorSkipList?.apply {
            this@App2AppMonitor.pkgNameSkipList.addAll(this.pkgNameSkipList)
            this@App2AppMonitor.schemaSkipList.addAll(this.schemaSkipList)
            this@App2AppMonitor.actionSkipList.addAll(this.actionSkipList)
        }
        InterceptorManager.addInterceptor(object : App2appInterceptor {
            override fun intercept(apiId: Int, appData: App2AppData): Boolean {
                shouldReportApp2AppEvent(appData)
                // never intercept
                return false
            }
        })
    }

    private fun shouldReportApp2AppEvent(appData: App2AppData) {
        if (appData.type != "startActivity") {
            return
        }

        // A missing package or scheme becomes an empty string, so the substring checks in
        // isNeedSkip always get non-null text.
        val targetPkg = appData.intentPackage ?: ""
        val isChooser = appData.isIntentChooser
        val schema = appData.intentDataUri?.scheme ?: ""
        val targetActivity = appData.intentComponent
        // For a chooser, the report shows ACTION_CHOOSER, while innerAction keeps the intent's own
        // action for skipping. For example, a chooser wrapping ACTION_VIEW with an https URI is
        // still skipped.
        val action = when (isChooser) {
            true -> Intent.ACTION_CHOOSER
            else -> appData.intentAction.orEmpty()
        }
        val innerAction = appData.intentAction.orEmpty()


        if (isNeedSkip(targetPkg, schema, innerAction)) {
            return
        }
        val errorDetail = "targetPkg=$targetPkg;targetActivity=$targetActivity;action=$action"

        SandboxManager.config?.slardar?.reportException(
            RuntimeException(TTP_APP2APP_MONITOR), errorDetail,
            true, mapOf(
                "scheme" to schema,
                "innerAction" to innerAction,
                "type" to appData.intentType,
            ), TTP_APP2APP_MONITOR
        )
        SandboxManager.config?.log?.d(
            TAG,
            "App2AppMonitor report app2app:targetPkg:$targetPkg,action:$action,targetActivity:$targetActivity,schema:$schema,isChooser:$isChooser"
        )
    }

    /**
     * The web-link rule is checked first and never logs. Each list entry matches by substring, so
     * the entry "foo" skips the package "com.foo.bar".
     */
    fun isNeedSkip(targetPkg: String, scheme: String, action: String): Boolean {
        if (action == Intent.ACTION_VIEW &&
            scheme in setOf("http", "https", "intent")
        ) {
            return true
        }
        if (pkgNameSkipList.any { targetPkg.contains(it) }) {
            SandboxManager.config?.log?.d(
                TAG,
                "App2AppMonitor skip report app2app: targetPkg:$targetPkg"
            )
            return true
        }
        if (schemaSkipList.any { scheme.contains(it) }) {
            SandboxManager.config?.log?.d(
                TAG,
                "App2AppMonitor skip report app2app: schema:$scheme"
            )
            return true
        }
        if (actionSkipList.any { action.contains(it) }) {
            SandboxManager.config?.log?.d(
                TAG,
                "App2AppMonitor skip report app2app: innerAction:$action"
            )
            return true
        }

        return false
    }
}
