/*
 * Collects install and deep-link attribution from the AppsFlyer SDK (conversion data, app-open
 * attribution, unified deep linking) and from the Facebook SDK's deferred app links, turns each
 * into a usable link, and reports it as an af_event. init registers the conversion and deep-link
 * listeners with AppsFlyer and is expected to run before start, which queries Facebook first and
 * then starts AppsFlyer. Every source that produces a link goes through onRetrieveDeepLinkSuccess,
 * which uses the shared lastHandledDeepLinks map to drop a link another source already handled,
 * then passes it to the configured attributeDepender. Conversion data with no link, or from a
 * later launch, goes to ColdStartHelper instead.
 */
package com.bytedance.vega.ug.attribute.helper

import android.content.Context
import com.appsflyer.AFLogger
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.bytedance.vega.ug.attribute.AttributeAbilityManager
import com.bytedance.vega.ug.attribute.supporter.AttributeSupporterManager
import com.bytedance.vega.ug.attribute.utils.isNotNullOrEmpty
import com.bytedance.vega.ug.attribute.utils.LoggerUtils
import com.bytedance.vega.ug.attribute.utils.toJson
import com.facebook.FacebookSdk
import com.facebook.applinks.AppLinkData
import org.json.JSONObject
import java.net.URLDecoder

/**
 * AppsFlyer 与 Meta 归因：获取并处理 deep link，并上报 af_result / af_event 事件
 */
object AppsFlyerHelper {

    private const val TAG = "AppsFlyerHelper"

    /**
     * Read once on first use and cached; lazy also caches a null, so if no config exists then,
     * every config-dependent step below stays skipped.
     */
    private val config by lazy { AttributeAbilityManager.safeGetConfig() }

    private val lastHandledDeepLinks = hashMapOf<AttributeType, String?>()

    /**
     * Set only on a first launch in onConversionDataSuccess; it keeps its previous value
     * otherwise.
     */
    var mediaSource = ""

    private val registerConversionLsn = object : AppsFlyerConversionListener {
        override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
            data ?: return
            for ((key, value) in data) {
                LoggerUtils.i(TAG, "onAppOpenAttribution:  $key = $value")
            }
            // A missing deep_link_value, or one that fails URL decoding, returns here, so neither
            // the event nor the depender callback runs.
            val realScheme = getRealScheme(data["deep_link_value"]) ?: return
            // Only reported, not passed to onRetrieveDeepLinkSuccess, so it neither marks the link
            // handled nor triggers handleRetrievedSchema.
            reportAFEvent(AttributeType.ON_APP_OPEN_ATTRIBUTION, realScheme, data["media_source"])
            config?.attributeDepender?.onAppOpenAttribution(data)
        }

        /**
         * AF 转化数据回调：首次启动且拿到 deep link 时直接处理，否则把数据交给冷启动请求
         */
        override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
            conversionData ?: return
            for ((key, value) in conversionData) {
                LoggerUtils.i(TAG, "onConversionDataSuccess: $key = $value")
            }
            // A missing or non-Boolean is_first_launch counts as not first launch.
            val isFirstLaunch = (conversionData["is_first_launch"] as? Boolean) == true
            if (isFirstLaunch) {
                mediaSource = conversionData["media_source"] as? String ?: ""
                // Tracker errors are swallowed so the link handling below still runs.
                try {
                    AttributeSupporterManager.trackEventSupporter?.onEventV3(
                        "af_result",
                        JSONObject().apply {
                            put("data_from_af", conversionData.toJson())
                            put("scene", "onelink")
                            put("media_source", mediaSource)
                        },
                    )
                } catch (e: Throwable) {
                    // pass
                }
            }
            // af_dp is preferred and used as given; only the deep_link_value fallback goes through
            // getRealScheme.
            var afDp = conversionData["af_dp"] as? String
            if (!afDp.isNotNullOrEmpty()) {
                afDp = getRealScheme(conversionData["deep_link_value"] as? String)
            }
            val depthLinkSubValue1 = conversionData["deep_link_sub1"] as? String
            if (afDp.isNullOrEmpty() || !isFirstLaunch) {
                // 不满足条件，把 AF 给的数据交给冷启动请求
                val data = mapOf("af_data" to conversionData)
                // With no config or application this returns from the whole callback, so the
                // depender's onConversionDataSuccess below is skipped too.
                val application = config?.application ?: return
                ColdStartHelper.request(application, data)
            } else {
                reportAFEvent(AttributeType.ON_CONVERSION_DATA, afDp, mediaSource)
                onRetrieveDeepLinkSuccess(
                    deepLink = afDp,
                    mediaSource = mediaSource,
                    deepLinkSub1 = depthLinkSubValue1,
                    sourceType = AttributeType.ON_CONVERSION_DATA,
                )
            }
            config?.attributeDepender?.onConversionDataSuccess(conversionData)
        }

        override fun onConversionDataFail(error: String?) {
            LoggerUtils.e(TAG, "error onConversionDataFail :  $error")
            config?.attributeDepender?.onConversionDataFail(error)
        }

        override fun onAttributionFailure(error: String?) {
            LoggerUtils.e(TAG, "error onAttributionFailure :  $error")
            config?.attributeDepender?.onAttributionFailure(error)
        }
    }

    private val deepLinkListener = object : DeepLinkListener {
        override fun onDeepLinking(deepLinkResult: DeepLinkResult) {
            try {
                // Only FOUND is acted on; every other status is ignored.
                when (deepLinkResult.status) {
                    DeepLinkResult.Status.FOUND -> {
                        val deepLink = deepLinkResult.deepLink
                        LoggerUtils.i(TAG, "DeepLink found: $deepLink")
                        val realScheme = getRealScheme(deepLink?.deepLinkValue) ?: return
                        val extras = JSONObject().apply {
                            // deepLink cannot be null here, because a null one makes the elvis
                            // above return.
                            put("is_deferred", deepLink.isDeferred)
                        }
                        reportAFEvent(AttributeType.RESOLVE_DEEPLINK, realScheme, extras = extras)
                        onRetrieveDeepLinkSuccess(
                            deepLink = realScheme,
                            deepLinkSub1 = deepLink?.getStringValue("deep_link_sub1"),
                            sourceType = AttributeType.RESOLVE_DEEPLINK,
                        )
                        // The depender gets the raw result only after handling succeeds; if a step
                        // above throws, the catch just logs and the depender is not told.
                        config?.attributeDepender?.onAFUDLDeepLinking(deepLinkResult)
                    }

                    else -> {
                    }
                }
            } catch (e: Exception) {
                LoggerUtils.e(TAG, "onDeepLinking error: $e")
            }
        }
    }

    fun init(context: Context, afDevKey: String? = null) {
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.ERROR)
        if (config?.getBaseConfig()?.isDebug == true) {
            AppsFlyerLib.getInstance().setDebugLog(true)
        }
        // The explicit key wins over config.afDevKey; if both are null the function returns before
        // init and before subscribing, so no listener is registered.
        AppsFlyerLib.getInstance().init(
            afDevKey ?: config?.afDevKey ?: return,
            registerConversionLsn,
            context.applicationContext,
        )
        AppsFlyerLib.getInstance().subscribeForDeepLink(deepLinkListener)
    }

    fun start(context: Context, afStartKey: String? = null, listener: AppsFlyerRequestListener? = null) {
        // Runs on every start call, before AppsFlyer starts; its result arrives later through the
        // completion handler.
        tryAttributeByMetaSDK(context)
        LoggerUtils.i(TAG, "startAppsFlyer: onStart")
        // A missing afStartKey falls back to config.afStartKey.
        AppsFlyerLib.getInstance().start(context, afStartKey ?: config?.afStartKey, listener)
    }

    private fun tryAttributeByMetaSDK(context: Context) {
        try {
            // sdkInitialize is only a fallback for when full initialization still leaves
            // isInitialized false.
            FacebookSdk.setAutoInitEnabled(true)
            FacebookSdk.fullyInitialize()

            if (!FacebookSdk.isInitialized()) {
                LoggerUtils.w(TAG, "tryAttributeByMetaSDK: Facebook SDK not initialized")
                FacebookSdk.sdkInitialize(context)
            }

            AppLinkData.fetchDeferredAppLinkData(
                context,
                object : AppLinkData.CompletionHandler {
                    override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                        LoggerUtils.i(TAG, "onDeferredAppLinkDataFetched: $appLinkData")
                        // Only a non-null target URI is used, and it bypasses getRealScheme, so it
                        // is neither prefix-checked nor decoded.
                        appLinkData?.targetUri?.toString()?.let {
                            reportAFEvent(AttributeType.FB_DEFERRED_APP_LINK, it)
                            onRetrieveDeepLinkSuccess(deepLink = it, sourceType = AttributeType.FB_DEFERRED_APP_LINK)
                        }
                    }
                },
            )
        } catch (e: Exception) {
            LoggerUtils.e(TAG, "tryAttributeByMetaSDK error: $e")
        }
    }

    /**
     * Locks on the AppsFlyerHelper object, so concurrent callbacks check and update
     * lastHandledDeepLinks one at a time.
     */
    @Synchronized
    private fun onRetrieveDeepLinkSuccess(
        deepLink: String,
        deepLinkSub1: String? = null,
        mediaSource: String? = null,
        sourceType: AttributeType,
    ) {
        if (lastHandledDeepLinks.any { it.key != sourceType && it.value == deepLink }) {
            // 同一 deeplink 已被其他归因类型处理过时不再处理
            LoggerUtils.w(TAG, "has already handle the same deeplink by other attribute type")
            return
        }
        LoggerUtils.i(TAG, "handle deeplink: $deepLink")
        lastHandledDeepLinks[sourceType] = deepLink
        val extras = JSONObject().apply {
            put("source_type", sourceType.name.lowercase())
        }
        reportAFEvent(
            type = AttributeType.HANDLE_DEEPLINK,
            deepLink = deepLink,
            mediaSource = mediaSource,
            extras = extras,
        )
        config?.attributeDepender?.handleRetrievedSchema(deepLink, deepLinkSub1, mediaSource, sourceType)
    }

    fun reportAFEvent(type: AttributeType, deepLink: String, mediaSource: String? = null, extras: JSONObject? = null) {
        // A passed extras object is filled in place, so the caller's JSONObject gains these keys.
        val json = extras ?: JSONObject()
        json.put("type", type.name.lowercase())
        // Without config, launch_times is reported as 0.
        json.put("launch_times", config?.launchTimes ?: 0L)
        json.put("deep_link_value", deepLink)
        json.put("media_source", mediaSource ?: "")
        // Added only when the depender returns a non-null duration.
        config?.attributeDepender?.durationSinceFirstLaunch()?.let {
            json.put("duration_since_first_launch", it)
        }
        try {
            AttributeSupporterManager.trackEventSupporter?.onEventV3(
                "af_event",
                json,
            )
            LoggerUtils.i(TAG, "reportAFEvent success: $json")
        } catch (e: Throwable) {
            LoggerUtils.e(TAG, "reportAFEvent error: $e")
        }
    }

    private fun getRealScheme(deepLink: String?): String? {
        if (deepLink.isNullOrEmpty()) {
            return null
        }
        // 已带 scheme 前缀时原样返回，否则做 URL 解码
        val scheme = config?.scheme ?: ""
        if (deepLink.startsWith(scheme)) {
            return deepLink
        }
        val cutUrl = try { URLDecoder.decode(deepLink, "utf-8") } catch (e: IllegalArgumentException) { return null }
        LoggerUtils.d(TAG, "getRealScheme $cutUrl")

        return cutUrl
    }
}
