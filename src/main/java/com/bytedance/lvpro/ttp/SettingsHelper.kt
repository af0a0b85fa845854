/*
 * Keeps five SDK configuration models (dispatch, domain, WebView interception, escape-traffic
 * upstream and sandbox) in memory, and mirrors their JSON text in one private SharedPreferences
 * file. init opens that file and builds each model from the stored JSON; for dispatch, domain and
 * WebView it uses a bundled asset when nothing has been stored yet. flushSettings takes a freshly
 * delivered SettingsValues and pulls each model's JSON object out of appSettings. It parses each
 * one with the shared gson instance and writes the text back, reusing the stored text when the
 * object is absent. init must run before flushSettings, because every read and write goes through
 * the preferences handle that init sets.
 */
package com.bytedance.lvpro.ttp

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.lvpro.ttp.config.SandboxDomainConfig
import com.bytedance.lvpro.ttp.settings.SettingsValues
import com.bytedance.privacy.basics.AssetsUtils
import com.bytedance.privacy.basics.DispatchModel
import com.bytedance.privacy.basics.DomainModel
import com.bytedance.privacy.basics.gson
import com.bytedance.privacy.dispatch.api.settings.EscapeTrafficUpstreamModel
import com.bytedance.privacy.sandbox.api.config.SandboxModel
import com.bytedance.privacy.webview.intercept.api.settings.WebViewInterceptModel

/**
 * A Kotlin object, so the model fields and the preferences handle are single process-wide
 * instances shared by every caller.
 */
object SettingsHelper {

    private const val TAG = "Region_LOG-Dispatch_LOG-WebHook_LOG-"
    /**
     * This is only the preference key; the settings field read in flushDispatchModelSettings is
     * named cc_app_dispatch_config.
     */
    private const val KEY_CC_APP_DISPATCH_CONFIG = "key_cc_app_dispatch_config"

    /**
     * Null until init. Each successful flush assigns a new parsed instance, so a reference taken
     * earlier keeps the older config.
     */
    var dispatchModel: DispatchModel? = null

    private const val KEY_CC_APP_DOMAIN_CONFIG = "key_cc_app_domain_config"

    var domainModel: DomainModel? = null

    private const val KEY_CC_APP_WEBVIEW_INTERCEPT_CONFIG = "key_cc_app_webview_intercept_config"

    var webViewInterceptModel: WebViewInterceptModel? = null

    /**
     * 分流上游开关
     */
    private const val KEY_CC_APP_ESCAPE_TRAFFIC_UPSTREAM_CONFIG = "key_cc_app_escape_traffic_upstream_config"

    /**
     * Unlike the dispatch, domain and WebView models, this one has no asset default, so an empty
     * stored string yields a default-constructed instance.
     */
    var escapeTrafficUpstreamModel: EscapeTrafficUpstreamModel? = null

    /**
     * 沙盒的配置
     */
    private const val KEY_SANDBOX_COMMON_CONFIG = "cc_sandbox_sdk_config"

    /**
     * KEY_SANDBOX_COMMON_CONFIG serves both as the appSettings field name and as the preference
     * key, unlike the keys of the other four models.
     */
    var sandboxModel: SandboxModel? = null

    /**
     * Handle to the private dispatch_sdk_init_prefs_file, set in init. While it is null, every put
     * is skipped by the ?. chain and the readers see no stored value.
     */
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Assigns sharedPreferences before building any model because each get*Cache call below reads
     * through it; reversing the order would make them ignore the stored JSON. The whole block is
     * timed under TTPSDK_PARSE_SETTINGS_TIME.
     */
    fun init(application: Application) {
        TimeMonitor.timeCost(TimeMonitor.CostTimeType.TTPSDK_PARSE_SETTINGS_TIME) {
            sharedPreferences = application.getSharedPreferences("dispatch_sdk_init_prefs_file", Context.MODE_PRIVATE)
            dispatchModel = getDispatchModelCache(application)
            domainModel = getDomainModelCache(application)
            webViewInterceptModel = getWebViewInterceptModelCache(application)
            escapeTrafficUpstreamModel = getEscapeTrafficUpstreamModelCache(application)
            // Takes no application because the sandbox config has no asset default.
            sandboxModel = getSandboxModelCache()
        }
    }

    /**
     * Refreshes the models in a fixed order. A null settingsData makes each step fall back to the
     * stored or asset JSON and write that text back unchanged.
     */
    fun flushSettings(settingsData: SettingsValues?, application: Application) {
        ByteInfoLogger.d(TAG, "SettingsHelper_flushSettings")
        flushDispatchModelSettings(settingsData, application)
        flushDomainModelSettings(settingsData, application)
        // Runs between the domain and WebView flushes and assigns none of the fields of this
        // object.
        exposedDomainModelSettings()
        flushWebViewInterceptModelSettings(settingsData, application)
        flushEscapeTrafficUpstreamModelSettings(settingsData, application)
        flushSandboxModelSettings(settingsData)
        // Runs last, once every model has been refreshed. The dispatch, domain, webview and escape
        // flushes catch their own gson parse exceptions, so this still runs.
        WebViewCookiesHelper.addIdcCookies()
    }

    /**
     * ********************************************************** DispatchModel **********************************************************
     */
    private fun flushDispatchModelSettings(settingsData: SettingsValues?, application: Application) {
        // optJSONObject gives null when the key is missing or its value is not a JSON object. A
        // config sent as a string or an array is therefore treated like an absent one, and the
        // stored text is reused.
        var dispatchModelStr = settingsData?.appSettings?.optJSONObject("cc_app_dispatch_config")?.toString()
        if (dispatchModelStr.isNullOrEmpty()) {
            ByteInfoLogger.e(TAG, "SettingsHelper_flushDispatchModelSettings dispatchModelStr isNullOrEmpty()")
            // The fallback is the stored string if one exists, otherwise the
            // sdk_dispatch_config.json asset text.
            dispatchModelStr = getDispatchModelJsonSp(application)
        }
        // The string is stored only after it parses. apply() writes asynchronously, while the
        // in-memory field is updated at once.
        try {
            // Example: settings carry {"a":1}, so it is parsed and stored. If settings lack the
            // key and the preferences hold malformed text, gson throws, and both dispatchModel and
            // the preferences stay as they were.
            dispatchModel = gson.fromJson(dispatchModelStr, DispatchModel::class.java)
            putDispatchModelJsonSp(dispatchModelStr)
        } catch (t: Throwable) {
            ByteInfoLogger.e(TAG, "SettingsHelper_flushDispatchModelSettings error", t)
        }
        ByteInfoLogger.d(TAG, "SettingsHelper_flushDispatchModelSettings dispatchModel = $dispatchModel")
    }

    /**
     * Builds the startup model from stored or asset JSON. A null gson result, as for an empty
     * string, is replaced by DispatchModel(), so the return is never null. Unlike the flush path,
     * a parse exception here is not caught and reaches the caller.
     */
    internal fun getDispatchModelCache(application: Application): DispatchModel {
        val dispatchModelStr = getDispatchModelJsonSp(application)
        var dispatchModelTmp = gson.fromJson(dispatchModelStr, DispatchModel::class.java)
        ByteInfoLogger.d(TAG, "SettingsHelper_getDispatchModelCache before dispatchModelStr = $dispatchModelStr, dispatchModel = $dispatchModelTmp")
        if (dispatchModelTmp == null) {
            dispatchModelTmp = DispatchModel()
        }
        ByteInfoLogger.d(TAG, "SettingsHelper_getDispatchModelCache after dispatchModel = $dispatchModelTmp")
        return dispatchModelTmp
    }

    private fun putDispatchModelJsonSp(settingsStr: String?) {
        sharedPreferences?.edit()?.putString(KEY_CC_APP_DISPATCH_CONFIG, settingsStr)?.apply()
    }

    /**
     * getString returns the stored text when the key exists, otherwise the asset text; a stored
     * value is returned as it is, in place of the asset. If sharedPreferences is null, the ?.
     * chain yields null and toString() turns it into the text "null", which gson parses to a null
     * model.
     */
    private fun getDispatchModelJsonSp(application: Application): String {
        //默认配置
        val defaultDispatchConfig = AssetsUtils.loadAssetFile(application, "sdk_dispatch_config.json")
        //默认配置合并远端本地缓存的配置
        val dispatchModelStr = sharedPreferences?.getString(KEY_CC_APP_DISPATCH_CONFIG, defaultDispatchConfig).toString()
        ByteInfoLogger.d(TAG, "SettingsHelper_getDispatchModelJsonSp defaultDispatchConfig = $defaultDispatchConfig \n dispatchModelStr = $dispatchModelStr")
        return dispatchModelStr
    }

    /**
     * ********************************************************** DomainModel **********************************************************
     */
    private fun flushDomainModelSettings(settingsData: SettingsValues?, application: Application) {
        // Same flow as the dispatch flush, keyed on cc_app_domain_config in settings and
        // KEY_CC_APP_DOMAIN_CONFIG in the preferences.
        var domainModelStr = settingsData?.appSettings?.optJSONObject("cc_app_domain_config")?.toString()
        if (domainModelStr.isNullOrEmpty()) {
            ByteInfoLogger.e(TAG, "SettingsHelper_flushDomainModelSettings domainModelStr isNullOrEmpty()")
            domainModelStr = getDomainModelJsonSp(application)
        }
        // Stored after parsing, with the same fallback to the previous stored value as the
        // dispatch config.
        try {
            domainModel = gson.fromJson(domainModelStr, DomainModel::class.java)
            putDomainModelJsonSp(domainModelStr)
        } catch (t: Throwable) {
            ByteInfoLogger.e(TAG, "SettingsHelper_flushDomainModelSettings error", t)
        }
        ByteInfoLogger.d(TAG, "SettingsHelper_flushDomainModelSettings domainModel = $domainModel")
    }

    /**
     * Gives the same non-null guarantee as getDispatchModelCache, with DomainModel() as the
     * fallback.
     */
    internal fun getDomainModelCache(application: Application): DomainModel {
        val domainModelStr = getDomainModelJsonSp(application)
        var domainModelTmp = gson.fromJson(domainModelStr, DomainModel::class.java)
        ByteInfoLogger.d(TAG, "SettingsHelper_getDomainModelCache before domainModelStr = $domainModelStr, domainModel = $domainModelTmp")
        if (domainModelTmp == null) {
            domainModelTmp = DomainModel()
        }
        ByteInfoLogger.d(TAG, "SettingsHelper_getDomainModelCache after domainModel = $domainModelTmp")
        return domainModelTmp
    }

    private fun putDomainModelJsonSp(settingsStr: String?) {
        sharedPreferences?.edit()?.putString(KEY_CC_APP_DOMAIN_CONFIG, settingsStr)?.apply()
    }

    /**
     * sdk_domain_config.json is used only until a domain string has been stored; after the first
     * successful flush, the stored text takes its place.
     */
    private fun getDomainModelJsonSp(application: Application): String {
        //默认配置
        val defaultDomainConfig = AssetsUtils.loadAssetFile(application, "sdk_domain_config.json")
        //默认配置合并远端本地缓存的配置
        val domainModelStr = sharedPreferences?.getString(KEY_CC_APP_DOMAIN_CONFIG, defaultDomainConfig).toString()
        ByteInfoLogger.d(TAG, "SettingsHelper_getDomainModelJsonSp defaultDomainConfig = $defaultDomainConfig \n domainModelStr = $domainModelStr")
        return domainModelStr
    }

    /**
     * ********************************************************** WebViewInterceptModel **********************************************************
     */
    private fun flushWebViewInterceptModelSettings(settingsData: SettingsValues?, application: Application) {
        // Same flow as the dispatch flush, keyed on cc_app_webview_intercept_config in settings.
        var webViewInterceptModelStr = settingsData?.appSettings?.optJSONObject("cc_app_webview_intercept_config")?.toString()
        if (webViewInterceptModelStr.isNullOrEmpty()) {
            ByteInfoLogger.e(TAG, "SettingsHelper_flushWebViewInterceptModelSettings webViewInterceptModelStr isNullOrEmpty()")
            webViewInterceptModelStr = getWebViewInterceptModelJsonSp(application)
        }
        // Stored after parsing, with the same fallback to the previous stored value as the
        // dispatch config.
        try {
            webViewInterceptModel = gson.fromJson(webViewInterceptModelStr, WebViewInterceptModel::class.java)
            putWebViewInterceptModelJsonSp(webViewInterceptModelStr)
        } catch (t: Throwable) {
            ByteInfoLogger.e(TAG, "SettingsHelper_flushWebViewInterceptModelSettings error", t)
        }
        ByteInfoLogger.d(TAG, "SettingsHelper_flushWebViewInterceptModelSettings webViewInterceptModel = $webViewInterceptModel")
    }

    /**
     * Never returns null: a null parse result becomes WebViewInterceptModel().
     */
    internal fun getWebViewInterceptModelCache(application: Application): WebViewInterceptModel {
        val webViewInterceptModelStr = getWebViewInterceptModelJsonSp(application)
        var webViewInterceptModelTmp = gson.fromJson(webViewInterceptModelStr, WebViewInterceptModel::class.java)
        ByteInfoLogger.d(
            TAG,
            "SettingsHelper_getWebViewInterceptModelCache before webViewInterceptModelStr = $webViewInterceptModelStr, webViewInterceptModel = $webViewInterceptModelTmp"
        )
        if (webViewInterceptModelTmp == null) {
            webViewInterceptModelTmp = WebViewInterceptModel()
        }
        ByteInfoLogger.d(TAG, "SettingsHelper_getWebViewInterceptModelCache after webViewInterceptModel = $webViewInterceptModelTmp")
        return webViewInterceptModelTmp
    }

    private fun putWebViewInterceptModelJsonSp(settingsStr: String?) {
        sharedPreferences?.edit()?.putString(KEY_CC_APP_WEBVIEW_INTERCEPT_CONFIG, settingsStr)?.apply()
    }

    /**
     * The asset default is sdk_webview_intercept_config.json, used only while
     * KEY_CC_APP_WEBVIEW_INTERCEPT_CONFIG is absent.
     */
    private fun getWebViewInterceptModelJsonSp(application: Application): String {
        //默认配置
        val defaultWebViewInterceptConfig = AssetsUtils.loadAssetFile(application, "sdk_webview_intercept_config.json")
        //默认配置合并远端本地缓存的配置
        val webViewInterceptModelStr = sharedPreferences?.getString(KEY_CC_APP_WEBVIEW_INTERCEPT_CONFIG, defaultWebViewInterceptConfig).toString()
        ByteInfoLogger.d(
            TAG,
            "SettingsHelper_getWebViewInterceptModelJsonSp defaultWebViewInterceptConfig = $defaultWebViewInterceptConfig \n webViewInterceptModelStr = $webViewInterceptModelStr"
        )
        return webViewInterceptModelStr
    }

    /**
     * ********************************************************** EscapeTrafficUpstreamModel **********************************************************
     */
    private fun flushEscapeTrafficUpstreamModelSettings(settingsData: SettingsValues?, application: Application) {
        // The settings field escape_traffic_upstream_identify has a different name from the
        // preference key.
        var escapeTrafficUpstreamModelStr = settingsData?.appSettings?.optJSONObject("escape_traffic_upstream_identify")?.toString()
        if (escapeTrafficUpstreamModelStr.isNullOrEmpty()) {
            ByteInfoLogger.e(
                TAG,
                "SettingsHelper_flushEscapeTrafficUpstreamModelSettings escapeTrafficUpstreamModelStr isNullOrEmpty()"
            )
            // With nothing stored, this is the empty string, because the escape reader defaults to
            // "" rather than to an asset.
            escapeTrafficUpstreamModelStr = getEscapeTrafficUpstreamModelJsonSp(application)
        }
        try {
            // After the isNullOrEmpty branch the string is smart-cast to a non-null String, and an
            // empty string maps to a default model without going through gson. Example: no
            // settings field and nothing stored gives "", then EscapeTrafficUpstreamModel(), and
            // "" is written back.
            escapeTrafficUpstreamModel = if (escapeTrafficUpstreamModelStr.isEmpty()) {
                EscapeTrafficUpstreamModel()
            } else {
                gson.fromJson(escapeTrafficUpstreamModelStr, EscapeTrafficUpstreamModel::class.java)
            }
            putEscapeTrafficUpstreamModelJsonSp(escapeTrafficUpstreamModelStr)
        } catch (t: Throwable) {
            ByteInfoLogger.e(TAG, "SettingsHelper_flushEscapeTrafficUpstreamModelSettings error", t)
        }

        ByteInfoLogger.d(
            TAG,
            "SettingsHelper_flushEscapeTrafficUpstreamModelSettings escapeTrafficUpstreamModel = $escapeTrafficUpstreamModel, escapeTrafficUpstreamModelStr = $escapeTrafficUpstreamModelStr"
        )
    }

    /**
     * An empty stored string makes gson return null, which the null check below turns into
     * EscapeTrafficUpstreamModel().
     */
    internal fun getEscapeTrafficUpstreamModelCache(application: Application): EscapeTrafficUpstreamModel {
        val escapeTrafficUpstreamModelStr = getEscapeTrafficUpstreamModelJsonSp(application)
        var escapeTrafficUpstreamModelTmp = gson.fromJson(escapeTrafficUpstreamModelStr, EscapeTrafficUpstreamModel::class.java)
        ByteInfoLogger.d(
            TAG,
            "SettingsHelper_getEscapeTrafficUpstreamModelCache before escapeTrafficUpstreamModelStr = $escapeTrafficUpstreamModelStr, escapeTrafficUpstreamModel = $escapeTrafficUpstreamModelTmp"
        )
        if (escapeTrafficUpstreamModelTmp == null) {
            escapeTrafficUpstreamModelTmp = EscapeTrafficUpstreamModel()
        }
        ByteInfoLogger.d(
            TAG,
            "SettingsHelper_getEscapeTrafficUpstreamModelCache after escapeTrafficUpstreamModel = $escapeTrafficUpstreamModelTmp"
        )
        return escapeTrafficUpstreamModelTmp
    }

    private fun putEscapeTrafficUpstreamModelJsonSp(settingsStr: String?) {
        sharedPreferences?.edit()?.putString(KEY_CC_APP_ESCAPE_TRAFFIC_UPSTREAM_CONFIG, settingsStr)?.apply()
    }

    /**
     * Takes application only to match the other readers; it loads no asset.
     */
    private fun getEscapeTrafficUpstreamModelJsonSp(application: Application): String {
        //默认配置合并远端本地缓存的配置
        val escapeTrafficUpstreamModelStr = sharedPreferences?.getString(KEY_CC_APP_ESCAPE_TRAFFIC_UPSTREAM_CONFIG, "").toString()
        ByteInfoLogger.d(
            TAG,
            "SettingsHelper_getEscapeTrafficUpstreamModelJsonSp escapeTrafficUpstreamModelStr = $escapeTrafficUpstreamModelStr"
        )
        return escapeTrafficUpstreamModelStr
    }

    /**
     * 沙盒的配置缓存到SharedPreferences
     */
    private fun flushSandboxModelSettings(settingsData: SettingsValues?) {
        // The whole refresh, including the fallback read, sits inside one try. The other four
        // flushes guard only the parse and the store.
        try {
            var sandboxModelStr = settingsData?.appSettings?.optJSONObject(KEY_SANDBOX_COMMON_CONFIG)?.toString()
            if (sandboxModelStr.isNullOrEmpty()) {
                ByteInfoLogger.e(
                    TAG,
                    "SettingsHelper_flushSandboxModelSettings sandboxModelStr isNullOrEmpty()"
                )
                // No asset default exists, so an empty stored value leads to SandboxModel() below.
                sandboxModelStr = getSandboxModelJsonSp()
            }
            // Any parse error jumps to the catch and leaves sandboxModel and the stored string at
            // their previous values.
            sandboxModel =
                if (sandboxModelStr.isEmpty()) {
                    SandboxModel()
                } else {
                    gson.fromJson(sandboxModelStr, SandboxModel::class.java)
                }
            putSandboxModelJsonSp(sandboxModelStr)
            ByteInfoLogger.d(
                TAG,
                "SettingsHelper_flushSandboxModelSettings sandboxModel =  $sandboxModel"
            )
        } catch (t: Throwable) {
            ByteInfoLogger.e(
                TAG,
                "SettingsHelper_flushSandboxModelSettings error",
                t
            )
        }
    }

    /**
     * 获取沙盒的配置
     */
    internal fun getSandboxModelCache(): SandboxModel {
        // An empty stored string and any caught exception both yield a fresh SandboxModel().
        return try {
            val sandboxModelStr = getSandboxModelJsonSp()
            if (sandboxModelStr.isNotEmpty()) {
                gson.fromJson(sandboxModelStr, SandboxModel::class.java)
            } else {
                SandboxModel()
            }
        } catch (t: Throwable) {
            ByteInfoLogger.e(
                TAG,
                "SettingsHelper_getSandboxModelCache error",
                t
            )
            SandboxModel()
        }
    }

    /**
     * Writes asynchronously through apply(), like the other put helpers.
     */
    private fun putSandboxModelJsonSp(settingsStr: String?) {
        sharedPreferences?.edit()?.putString(KEY_SANDBOX_COMMON_CONFIG, settingsStr)
            ?.apply()
    }

    /**
     * The elvis operator makes the result "" both when nothing is stored and when
     * sharedPreferences is null. Callers here therefore never receive the text "null" that the
     * other readers can return.
     */
    private fun getSandboxModelJsonSp(): String {
        //默认配置合并远端本地缓存的配置
        return sharedPreferences?.getString(KEY_SANDBOX_COMMON_CONFIG, "") ?: ""
    }

    // Reads the ttp and default entries of the static and dynamic domains from the sandbox domain config.
    private fun exposedDomainModelSettings() {
        // Called from flushSettings right after the domain flush. The four values are read and not
        // stored anywhere in this object.
        SandboxDomainConfig.config.staticDomain.ttp
        SandboxDomainConfig.config.staticDomain.default
        SandboxDomainConfig.config.dynamicDomain.ttp
        SandboxDomainConfig.config.dynamicDomain.default
    }
}
