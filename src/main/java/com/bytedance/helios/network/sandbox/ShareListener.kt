/*
 * Reports Intent launches that leave the app to APM as dataflow-id miss events. init registers
 * this object with ShareInterceptor unless the dfid checker config is present and turns app-to-app
 * off. onStartActivity then samples each launch, skips targets on the exact-name list or under the
 * listed package prefixes, and posts a JSON event to the monitor thread. Every callback returns
 * false.
 */
package com.bytedance.helios.network.sandbox

import android.content.Intent
import com.bytedance.apm.ApmAgent
import com.bytedance.helios.binder.impl.ShareInterceptor
import com.bytedance.helios.common.utils.MonitorThread
import com.bytedance.helios.common.utils.StackTraceUtils
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.helios.network.sampletrate.SampleRateManager
import com.bytedance.helios.sdk.utils.PackageInfoUtil
import org.json.JSONObject

object ShareListener : ShareInterceptor.Listener {
    private const val TAG = "ShareListener"

    /**
     * These are exact target class names whose launches are skipped, matched by full-name
     * equality; the package prefixes are checked separately in onStartActivity.
     */
    private val tiktokActivities = setOf(
        "net.openid.appauth.RedirectUriReceiverActivity",
        "com.ss.android.ugc.trill.setting.PushSettingActivity",
        "com.ss.android.sdk.activity.BootstrapActivity",
        "com.ss.android.sdk.activity.LiveDummyActivity",
        "com.bytedance.android.live.kyc.KYCCameraActivity",
        "com.zhiliaoapp.musically.openauthorize.AwemeAuthorizedActivity",
        "com.bytedance.lobby.instagram.InstagramAuthActivity",
        "com.bytedance.ies.safemode.SafeModeActivity",
        "com.bytedance.ies.safemode.SafeModeBlankActivity",
        "com.bytedance.ies.safemode.SmartProtected.fastboot.FastBootBlankActivity",
        "com.bytedance.ies.safemode.SmartProtected.fastboot.FastBootRedirectActivity",
        "com.bytedance.ies.safemode.SmartProtected.fastboot.DownloadApkActivity",
        "com.bytedance.pipo.ocr.view.CardOcrActivity",
        "com.zhihu.matisse.ui.MatisseActivity",
        "com.zhihu.matisse.internal.ui.AlbumPreviewActivity",
        "com.zhihu.matisse.internal.ui.SelectedPreviewActivity",
        "com.ss.android.deviceregister.AActivity",
        //facebook
        "com.facebook.CustomTabMainActivity",
        "com.facebook.CustomTabActivity",

        "com.ss.android.ugc.cut_ui_base.PermissionActivity",
        "com.bytedance.bdinstall.migrate.MigrateDetectorActivity",
        "com.twitter.sdk.android.core.identity.OAuthActivity",
        "com.google.android.play.core.missingsplits.PlayCoreMissingSplitsActivity",

        //login
        "com.linecorp.linesdk.auth.internal.LineAuthenticationCallbackActivity",
        "com.bytedance.hybrid.spark.page.SparkActivity"
    )

    /**
     * Missing settings or config still registers the listener, but onStartActivity then reports
     * nothing because it needs a non-null config.
     */
    fun init() {
        val dfidCheckConfig = NetworkComponent.settings?.networkConfig?.dfidCheckerConfig
        // Only skip registration when app-to-app reporting is explicitly disabled
        if (dfidCheckConfig != null && !dfidCheckConfig.app2appEnabled) return

        ShareInterceptor.registerListener(this)
    }

    override fun onStartActivity(intent: Intent, throwable: Throwable): Boolean {
        val dfidCheckConfig = NetworkComponent.settings?.networkConfig?.dfidCheckerConfig
        // Settings are read again on each launch, so a config change applies without registering
        // again, and the report-rate draw happens before the target filter.
        if (dfidCheckConfig != null && dfidCheckConfig.app2appEnabled
            && SampleRateManager.generateSampleRateResult(dfidCheckConfig.app2appReportSampleRate)) {
            // An Intent without an explicit component gives an empty class name, which matches no
            // ignore rule and so is reported.
            val className = intent.component?.className ?: ""

            //ignore tiktok -> tiktok
            if (tiktokActivities.contains(className)
                || className.startsWith("com.ss.android.ugc.aweme")
                || className.startsWith("com.ss.bytedance.ugc")
                || className.startsWith("com.ss.bytedance.android.ugc")) return false

            // 0 is the fallback when the extra is absent, and it is later sent as an empty dfid
            // string.
            val dataFlowId = intent.getIntExtra("pns.sandbox.dataflow_id", 0)
            // The stack is captured here on the caller's thread, as a second independent sample,
            // because a Throwable created on the monitor thread would record that thread's stack
            // instead.
            val stacktrace = if(SampleRateManager.generateSampleRateResult(dfidCheckConfig.stackSampleRate)) {
                Throwable()
            } else null

            // Building the JSON and sending the event run later on the monitor thread, and the
            // intent is read there after this method has returned.
            MonitorThread.getHandler().post {
                val data = JSONObject().apply {
                    put("type", "app_to_app")
                    put("app_name", className)
                    put("share_data", intent.toString())
                    put("dfid", if(dataFlowId == 0) "" else dataFlowId)
                }
                val extra = JSONObject().apply {
                    stacktrace?.let {
                        put("stack", StackTraceUtils.getStack(it))
                    }
                    put("mr_id", PackageInfoUtil.getPkgBitsMRID())
                    put("commit_id", PackageInfoUtil.getPkgGitCommit())
                }

                ApmAgent.monitorEvent(
                    "pns_dataflow_id_miss_info",
                    data,
                    null,
                    extra,
                )
            }
        }

        // False is returned whether or not an event was posted.
        return false
    }

    override fun onSendPendingIntent(intent: Intent, throwable: Throwable): Boolean {
        return false
    }

    override fun onSendBroadcast(intent: Intent, throwable: Throwable): Boolean {
        return false
    }

    override fun onStartService(intent: Intent, throwable: Throwable): Boolean {
        return false
    }

    override fun onBindService(intent: Intent, throwable: Throwable): Boolean {
        return false
    }

    override fun name(): String {
        return TAG
    }
}
