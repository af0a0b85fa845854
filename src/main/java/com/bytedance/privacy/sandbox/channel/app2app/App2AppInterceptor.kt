/*
 * Decides for each outgoing app-to-app intent whether to block it, and reports every decision that
 * reaches the rule check. register installs a pumbaa hook that forwards each intercepted
 * App2AppData to intercept. intercept applies the TTKOrbu enable gate and then the local skip
 * rules. It then builds a request from the intent's JSON description, its target and its dfid, and
 * asks TTKOrbu whether to block. The answer is reported and logged, and its block flag goes back
 * to the hook.
 */
package com.bytedance.privacy.sandbox.channel.app2app

import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.report.SandboxReportUtils
import com.bytedance.pumbaa.app2app.data.App2AppData
import com.bytedance.pumbaa.app2app.interceptor.App2appInterceptor
import com.bytedance.pumbaa.app2app.interceptor.InterceptorManager
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.adapter.TTKAppToAppRequest
import com.jalnemex.core.adapter.getDescription
import com.jalnemex.core.adapter.getStatusCode
import com.jalnemex.core.adapter.isBlock
import org.json.JSONArray
import org.json.JSONObject

object App2AppInterceptor {
    private const val TAG = "Sandbox_LOG-App2AppInterceptor"

    /**
     * Entries are matched exactly and case-sensitively against an intent's package, action or
     * data-URI scheme, and any one hit exempts the intent. Package names and action strings share
     * this one set.
     */
    private val skipList = mutableSetOf<String>(
        "com.lemon.lvoverseas",
        "capcut",
        "android.provider.action.PICK_IMAGES",
        "com.android.packageinstaller",
        "com.android.settings",
        "com.android.systemui",
        "com.google.android.packageinstaller",
        "com.huawei.systemmanager",
        "com.meta.systemui",
        "com.miui.packageinstaller",
        "com.miui.securitycenter",
        "com.miui.system",
        "com.oppo.launcher",
        "com.samsung.android.packageinstaller",
        "com.sonyericsson.android.camera",
        "com.sonymobile.photopro",
        "com.tct.applock",
        "com.xiaomi.misettings",
        "com.zui.safecenter",
        "com.zui.safecenter.row",
        "COM.PNS.ENTER_THIRD_CONTAINER",
        "COM.PNS.LEAVE_THIRD_CONTAINER",
        "android.bluetooth.adapter.action.REQUEST_ENABLE",
        "android.intent.action.APPLICATION_MESSAGE_UPDATE",
        "android.intent.action.BADGE_COUNT_UPDATE",
        "android.intent.action.GET_CONTENT",
        "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
        "android.intent.action.PICK",
        "android.media.action.IMAGE_CAPTURE",
        "android.media.action.VIDEO_CAPTURE",
        "android.service.wallpaper.CHANGE_LIVE_WALLPAPER",
        "android.settings.APPLICATION_DETAILS_SETTINGS",
        "android.settings.APPLICATION_SETTINGS",
        "android.settings.APP_NOTIFICATION_SETTINGS",
        "android.settings.BATTERY_SAVER_SETTINGS",
        "android.settings.BIOMETRIC_ENROLL",
        "android.settings.CHANNEL_NOTIFICATION_SETTINGS",
        "android.settings.FINGERPRINT_ENROLL",
        "android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS",
        "android.settings.LOCATION_SOURCE_SETTINGS",
        "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION",
        "android.settings.NFC_SETTINGS",
        "android.settings.PICTURE_IN_PICTURE_SETTINGS",
        "android.settings.SETTINGS",
        "android.settings.SOUND_SETTINGS",
        "android.settings.ZEN_MODE_SETTINGS",
        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
        "com.android.launcher.action.INSTALL_SHORTCUT",
        "com.apm.setting.update.action",
        "com.meizu.safe.security.SHOW_APPSEC",
        "com.tct.privacymode.action.APPS_LOCK",
        "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM",
        "com.miui.phrase",
        "com.samsung.android.app.interpreter",
        "android.app.action.CONFIRM_APP_LOCK",
        "android.content.pm.CONFIRM_ACCESS_APPCATONS",
        "android.intent.action.CALL_BUTTON",
        "android.intent.action.SEARCH_LONG_PRESS",
        "android.intent.action.VOICE_COMMAND",
        "android.intent.action.WEB_SEARCH",
        "android.settings.ADD_COMMON_PHRASE",
        "android.settings.COMMON_PHRASE_SETTINGS",
        "android.settings.NEW_ADD_COMMON_PHRASE",
        "android.settings.NEW_COMMON_PHRASE_SETTINGS",
        "com.android.settings.USER_DICTIONARY_INSERT",
        "com.samsung.android.intent.action.WritingToolkit",
        "smartisanos.intent.action.BOOM_IMAGE",
        "android.intent.action.DIAL",
    )

    /**
     * True only for the VIEW action with an intent, http or https scheme, compared exactly; e.g.
     * VIEW with https matches, but VIEW with mailto or with HTTPS in capitals does not.
     */
    private fun isHttpsOrIntent(action: String, scheme: String): Boolean {
        return "android.intent.action.VIEW" == action &&
            ("intent" == scheme || "http" == scheme || "https" == scheme)
    }

    fun register() {
        SandboxManager.config?.log?.d(TAG, "begin to app to app control")
        // The hook ignores apiId, so every intercepted API goes through the same rules, and a true
        // result means block.
        InterceptorManager.addInterceptor(object : App2appInterceptor {
            override fun intercept(apiId: Int, appData: App2AppData): Boolean {
                return App2AppInterceptor.intercept(appData)
            }
        })
    }

    /**
     * Returns true to let an intent through unchecked. Null fields are read as empty strings so
     * the set lookups below never see null.
     */
    private fun skip(appData: App2AppData): Boolean {
        val pkgName = appData.intentPackage ?: ""
        val scheme = appData.intentDataUri?.scheme ?: ""
        val action = appData.intentAction ?: ""
        val dfid = appData.dfid
        // An intent without a dfid is never checked, because intercept parses it to build the
        // request header.
        if ((dfid ?: "").isEmpty()) {
            return true
        }
        if (isHttpsOrIntent(action, scheme)) {
            SandboxManager.config?.log?.d(TAG, "skip: action: $action, scheme: $scheme")
            return true
        }
        if (skipList.contains(pkgName) || skipList.contains(action) || skipList.contains(scheme)) {
            SandboxManager.config?.log?.d(TAG, "skip: package: $pkgName, action: $action")
            return true
        }
        return false
    }

    /**
     * 返回值：是否拦截
     * 作用：记录拦截事件
     */
    internal fun intercept(appData: App2AppData): Boolean {
        // The global gate comes first, so when it is off nothing is sent or reported and the
        // intent is allowed.
        if (!TTKOrbu.enableInterceptor()) return false

        val pkgName = appData.intentPackage ?: ""
        val action = appData.intentAction ?: ""
        val dfid = appData.dfid ?: ""
        if (skip(appData)) return false

        // Strips every 0x, reads the rest as hexadecimal and sends it in decimal; e.g. 0x1f
        // becomes 1f, then 31, so the header value is 31. The report and logs keep the raw dfid.
        val dfidTmp = dfid.replace("0x", "").toLong(16).toString()
        val response = TTKOrbu.shouldInterceptTTKRequest(
            TTKAppToAppRequest(
                getData(appData),
                getTarget(appData),
                mapOf("x-tt-dataflow-id" to dfidTmp)
            )
        )
        // Every checked intent is reported, blocked or not; a null response reports its status
        // code as the text null.
        SandboxReportUtils.reportApp2AppBlockEvent(
            dfid,
            isBlock(response),
            pkgName,
            action,
            TTKOrbu.getRuleHash().toString(),
            TTKOrbu.getOrbuSDKVersion(),
            response?.statusCode.toString()
        )
        // Only the block flag is returned; the code and description are read for the log alone.
        val shouldBlock = isBlock(response)
        if (shouldBlock) {
            val code = response?.getStatusCode()
            val desc = response?.getDescription()
            SandboxManager.config?.log?.e(
                TAG,
                "app2app blocked with dfid:$dfid pkgName:$pkgName, action:$action code:$code desc:$desc"
            )
        }else{
            SandboxManager.config?.log?.d(
                TAG,
                "app2app passed with dfid:$dfid pkgName:$pkgName, action:$action"
            )
        }
        return shouldBlock
    }

    /**
     * The package wins and the action is the fallback; e.g. no package and action X gives X, and
     * neither gives an empty target.
     */
    private fun getTarget(data: App2AppData): String {
        return data.intentPackage.orEmpty().ifEmpty {
            data.intentAction.orEmpty()
        }
    }

    /**
     * Builds the intent description sent to TTKOrbu. A missing data URI or component is written as
     * an empty string. Type, action and package go in as they are, and org.json drops a key whose
     * value is null. Categories are copied in order into an array and left out when absent.
     */
    private fun getData(data: App2AppData): JSONObject {
        val appInfo = JSONObject()
        try {
            appInfo.put("data", data.intentDataUri ?: "")
            appInfo.put("type", data.type)
            appInfo.put("action", data.intentAction)
            appInfo.put("package", data.intentPackage)
            appInfo.put("component", data.intentComponent ?: "")
            data.intentCategories?.let {
                val categoriesArray = JSONArray()
                for (category in it) {
                    categoriesArray.put(category)
                }
                appInfo.put("categories", categoriesArray)
            }
        } catch (e: Throwable) {
            SandboxManager.config?.log?.d(TAG, "getDate error: $e")
        }
        return appInfo
    }

}
