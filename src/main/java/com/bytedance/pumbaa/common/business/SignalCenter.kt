/*
 * Answers string-keyed signal lookups from state stored by init: an AppInfo, an optional
 * CommonProxy and a release-build value. Region, scene-status and trace lookups go through the
 * proxy's getters. The background status maps ProcessLifecycle's background duration to a range
 * bucket, and page traces come from PLService. Any key that is not handled, and any source that is
 * absent, yields "pns-null", except nxet_info, which yields an empty string.
 */
package com.bytedance.pumbaa.common.business

import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.ss.android.ugc.aweme.legoImp.task.pumbaa.pl.PLService
import java.util.Properties
import org.json.JSONArray

internal object SignalCenter {

    private var commonProxy: CommonProxy? = null
    private var appInfo: AppInfo? = null

    private var releaseBuild: String? = null

    fun init(appInfo: AppInfo, commonProxy: CommonProxy?) {
        this.appInfo = appInfo
        this.commonProxy = commonProxy
        // Reads release_build from a properties file in the app assets; if the asset cannot be
        // opened or loaded, runCatching falls back to appInfo.releaseBuild.
        releaseBuild =
                runCatching { Properties().run {
                appInfo.application.assets.open("slardar.properties").use { load(it) }
                get("release_build").toString()
            } }.getOrElse {
            appInfo.releaseBuild
        }
    }

    @JvmStatic
    fun getSignalValue(key: String): Any {
        if (key == "priority_region") {
            return commonProxy?.currentRegionGetter?.invoke() ?: "pns-null"
        }
        if (key == "store_region") {
            return commonProxy?.userRegionGetter?.invoke() ?: "pns-null"
        }
        if (key == "background_status") {
            // The duration is in milliseconds, and each upper bound is inclusive. For example,
            // 5000 gives "0-5", 30000 gives "5-60", 700000 gives "600+", and zero or a negative
            // value gives "pns-null".
            val bTime = AppStatusMonitor.getProcessLifecycle().backgroundDuration
            //0-5 5-60 60-600 600+
            return if (bTime <= 0) {
                "pns-null"
            } else if (bTime <= 5 * 1000) {
                "0-5"
            } else if (bTime <= 60 * 1000) {
                "5-60"
            } else if (bTime <= 600 * 1000) {
                "60-600"
            } else {
                "600+"
            }
        }
        if (key == "release_build") {
            return releaseBuild ?: "pns-null"
        }
        // Any key present in sceneStatusGetter is answered as "1" or "0". This check comes before
        // the trace and version keys, so a scene entry with one of those names takes precedence.
        commonProxy?.sceneStatusGetter?.get(key)?.let {
            return if (it.invoke()) "1" else "0"
        }

        if (key == "pl_btm_stack") {
            // Copies the strings into a new JSONArray; a missing proxy or getter yields an empty
            // array rather than "pns-null".
            val stackList: List<String>? = commonProxy?.btmTraceGetter?.invoke()
            val jsonArray = JSONArray()
            stackList?.forEach { stack -> jsonArray.put(stack) }
            return jsonArray
        } else if (key == "pl_page_stack") {
            // Reads the static page trace collection from PLService; when it is null the result is
            // an empty array.
            val stackList: Collection<String>? = PLService.fragmentTrace_2
            val jsonArray = JSONArray()
            stackList?.forEach { stack -> jsonArray.put(stack) }
            return jsonArray
        } else if (key == "pumbaa_version_code") {
            return appInfo?.appVersionCode ?: "pns-null"
        } else if (key == "pumbaa_app_version") {
            return appInfo?.appVersion ?: "pns-null"
        } else if (key == "nxet_info") {
            return commonProxy?.nxetinfoGetter?.invoke() ?: ""
        }
        return "pns-null"
    }
}
