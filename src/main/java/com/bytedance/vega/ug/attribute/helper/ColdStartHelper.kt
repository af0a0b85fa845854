/*
 * Requests cold-start attribution data through the network supporter, then stores it, sets ad
 * headers, reports it, and either retries after a server-given delay or passes the response schema
 * on once settings have arrived. request registers the settings listener and starts beginRequest;
 * beginRequest runs requestUgColdStart on IO, where getFromNetwork turns the supporter's callbacks
 * into a suspended result, and then finishes on Main. State shared across calls: isRequesting lets
 * one flow run at a time, retryIndex counts attempts, shouldSuppressRequests and
 * ColdStartStorage.stopRetryForever stop new requests, and settingsDataSuccess holds back schema
 * handling until settings arrive.
 */
package com.bytedance.vega.ug.attribute.helper

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.bytedance.lv.ug.base.INetworkHandler
import com.bytedance.vega.ug.attribute.AttributeAbilityManager
import com.bytedance.vega.ug.attribute.api.ISettingsUpdateCallback
import com.bytedance.vega.ug.attribute.data.ColdStartResponse
import com.bytedance.vega.ug.attribute.data.NTResponse
import com.bytedance.vega.ug.attribute.data.gson
import com.bytedance.vega.ug.attribute.supporter.AttributeSupporterManager
import com.bytedance.vega.ug.attribute.utils.takeIfNotEmpty
import com.bytedance.vega.ug.attribute.utils.ColdStartStorage
import com.bytedance.vega.ug.attribute.utils.LoggerUtils
import com.google.gson.reflect.TypeToken
import com.ss.android.deviceregister.GaidGetter

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

object ColdStartHelper {

    private const val TAG = "ColdStartHelper"

    /**
     * Resolved once, on first access; if safeGetConfig returns null then, every config?. call
     * below is skipped for the life of the object.
     */
    private val config by lazy { AttributeAbilityManager.safeGetConfig() }

    /**
     * Set from the moment a flow claims it until that flow ends, fails, or finishes its backoff
     * delay; a beginRequest made in that window is dropped, not queued.
     */
    private val isRequesting = AtomicBoolean(false)

    /**
     * Sent as retry_times and then incremented before the network call, so the first request sends
     * 0 but reportResult, which reads it afterwards, reports 1.
     */
    private val retryIndex = AtomicInteger(0)

    /**
     * A plain flag, not atomic, so the settings callback is registered once per process.
     */
    private var hasAddSettingsUpdateListener = false

    /**
     * Overwritten by each response's stopRetryThisLaunch and kept only in memory, so it lasts for
     * the current process alone.
     */
    private var shouldSuppressRequests: Boolean = false

    /**
     * postValue delivers on the main thread later, so value can still read null or false just
     * after onSettingsUpdate runs.
     */
    private val settingsDataSuccess = MutableLiveData<Boolean>()

    fun request(context: Context, extraInfo: Map<String, Any?>) {

        if (!ColdStartStorage.stopRetryForever) {
            // Fires on each request call unless stopped forever, even when beginRequest then
            // returns early because of suppression or a flow already running.
            config?.coldStartRequestCallback?.beforeRequestStart()
        }

        if (!hasAddSettingsUpdateListener) {
            hasAddSettingsUpdateListener = true
            config?.coldStartRequestCallback?.apply {
                // The callback removes itself after the first update, so only the first settings
                // update posts true.
                addSettingsCallback(object : ISettingsUpdateCallback {

                    override fun onSettingsUpdate(data: JSONObject) {
                        settingsDataSuccess.postValue(true)

                        removeSettingsCallback(this)
                    }
                })
            }
        }

        beginRequest(context, extraInfo)
    }

    private fun beginRequest(context: Context, extraInfo: Map<String, Any?>) {
        // 如果永久停止请求，或本次启动已不再发起请求，则直接返回
        if (ColdStartStorage.stopRetryForever) {
            return
        }

        if (shouldSuppressRequests) {
            return
        }

        // The flow is not tied to any lifecycle and keeps running after the caller is gone.
        GlobalScope.launch {
            // 防重入：
            // - compareAndSet(false, true)：仅当当前 isRequesting == false 时，把它设为 true，并返回 true
            // - 如果已经是 true，返回 false，当前请求被忽略
            if (!isRequesting.compareAndSet(false, true)) {
                LoggerUtils.i(TAG, "isRequesting is true")

                return@launch
            }

            // 发起冷启动请求（网络 IO）
            val info = requestUgColdStart(context, extraInfo)

            // 请求失败 / 无数据：释放锁，退出本次流程
            if (info == null) {
                isRequesting.set(false)

                LoggerUtils.i(TAG, "requestUgColdStart returned null")

                return@launch
            }

            try {
                // 切到主线程执行后续
                withContext(Dispatchers.Main)  {

                    // 持久化本次冷启动的关键字段
                    ColdStartStorage.setupFromResp(info)

                    // 将 campaignId / adsetId 填充到自定义 Header
                    setupAdReportParams(info.campaignId, info.adsetId)

                    // 上报本次冷启动请求结果（埋点）
                    reportResult(info)

                    // 是否在本次启动内后续不再发起请求
                    // 后端可通过 stopRetryThisLaunch 标记
                    shouldSuppressRequests = info.stopRetryThisLaunch
                    // 获取重试退避时间（毫秒）；下发秒数，这里转换为毫秒
                    val backoff = getRetryBackoffMillis(info)

                    // During the delay the lock stays held, so request calls are ignored;
                    // afterwards beginRequest runs again and rechecks both stop flags, e.g.
                    // retryBackoff "5" waits 5000 ms.
                    if (backoff != null) {
                        // 若有退避：延迟一段时间后在后台线程再次触发请求
                        GlobalScope.launch {
                            delay(backoff)

                            // 延迟后仍需要释放锁
                            isRequesting.set(false)

                            // 递归触发下一次请求
                            beginRequest(context, extraInfo)
                        }
                    } else {
                        // 无退避：本次流程即结束，释放锁
                        isRequesting.set(false)

                        LoggerUtils.i(TAG, "context = $context ; schema = ${info.schema}")

                        // schema 非空时上报 AppsFlyer 事件
                        if (info.schema?.isNotBlank() == true) {
                            // The schema is reported here right away and again, as
                            // HANDLE_DEEPLINK, once handleResponseSchema runs.
                            AppsFlyerHelper.reportAFEvent(
                                AttributeType.ON_SERVER_CONVERSION_DATA,
                                info.schema,
                                info.mediaSource,
                            )
                        }

                        // 判断 settings（远端配置）是否已获取成功
                        if (settingsDataSuccess.value == true) {
                            // 已经有有效的 settings，直接处理 schema
                            handleResponseSchema(context, info)
                        } else {
                            // 没有 settings 则订阅，等待其成功后再处理
                            settingsDataSuccess.observeForever(object : Observer<Boolean> {
                                // Registered on the main thread, as observeForever requires; if
                                // settings never update, handleResponseSchema does not run for
                                // this response.
                                override fun onChanged(value: Boolean) {
                                    if (value) {
                                        handleResponseSchema(context, info)

                                        // settings 回来后移除观察，防止泄漏
                                        settingsDataSuccess.removeObserver(this)
                                    }
                                }
                            })
                        }
                    }

                }
            } catch (e: Exception) {
                // Releasing the lock here lets a later request call start a new flow; the
                // exception is not rethrown.
                isRequesting.set(false)

            }

        }
    }

    private fun handleResponseSchema(context: Context, info: ColdStartResponse) {
        if (info.schema?.isNotBlank() == true) {
            // source_type is the lowercase enum name, on_server_conversion_data.
            AppsFlyerHelper.reportAFEvent(AttributeType.HANDLE_DEEPLINK, info.schema, info.mediaSource, JSONObject().apply {
                put("source_type", AttributeType.ON_SERVER_CONVERSION_DATA.name.lowercase())
            })
        }

        // Called whether or not the schema is blank.
        config?.coldStartRequestCallback?.handleRespSchema(context, info)
    }

    /**
     * 调用冷启动接口
     */
    private suspend fun requestUgColdStart(context: Context, extraInfo: Map<String, Any?>): ColdStartResponse? {
        // Any Throwable on this path, including one from onRequestStart or getFromNetwork, is
        // logged and becomes null.
        return withContext(Dispatchers.IO) {
            try {
                val requestParams = JSONObject().apply {
                    put("android_id", config?.androidId.orEmpty())
                    put("google_aid", GaidGetter.getGaid(context)?.first.orEmpty())
                    put("retry_times", retryIndex.get())
                    put("install_time", ColdStartStorage.installTime)
                    // Sent as the string "1" or "0", not as a boolean.
                    put("is_cold_launch", if (config?.getIsColdLaunch() == true) "1" else "0")
                    put("launch_count", config?.launchTimes ?: 0L)
                    // af_data
                    (extraInfo["af_data"])?.let { put("af_data", it) }
                }

                // 配置业务参数处理器
                config?.coldStartRequestCallback?.onRequestStart(requestParams)

                // Incremented whether or not the network call succeeds.
                retryIndex.getAndIncrement()

                // 从网络层获取冷启动信息
                val result = getFromNetwork(requestParams)

                LoggerUtils.i(TAG, "getColdStartPopup result: $result")

                result
            } catch (e: Throwable) {
                LoggerUtils.e(TAG, "getColdStartPopup error = ${e.localizedMessage}")

                null
            }
        }
    }

    private suspend fun getFromNetwork(requestParams: JSONObject): ColdStartResponse? {
        // 获取冷启动接口
        val path = config?.coldStartRequestPath
        if (path == null) {
            return null
        }
        if (AttributeSupporterManager.getNetworkSupporter() == null) {
            return null
        }
        // The coroutine stays suspended until the supporter calls one of the two handlers, each of
        // which resumes with a response or null.
        return suspendCoroutine { continuation ->
            AttributeSupporterManager.getNetworkSupporter()?.request(INetworkHandler.METHOD.GET, path, requestParams, { _, responseObject ->
                LoggerUtils.d(TAG, "getFromNetwork: $responseObject")
                val response = runCatching {
                    // The response object is parsed from its string form, with a parameterized
                    // type so Gson knows the generic data type.
                    gson.fromJson<NTResponse<ColdStartResponse>>(
                        "$responseObject",
                        TypeToken.getParameterized(NTResponse::class.java, ColdStartResponse::class.java).type
                    )
                }.onFailure {
                    LoggerUtils.e("AttributeAbilityManager", "[parseResponse]", it)
                }.getOrNull()
                // Both a parse failure and a response whose success() is false give null; on
                // success the data itself may still be null.
                if (response?.success() != true) {
                    continuation.resume(null)
                } else {
                    continuation.resume(response.data)
                }
            }, { _, error, msg ->
                LoggerUtils.e(TAG, "getFromNetwork failed: $msg")
                continuation.resume(null)
            })
        }
    }

    fun setupAdReportParams(campaignId: String?, adsetId: String?) {
        // Empty ids are dropped, e.g. campaignId "" and adsetId "42" give a bundle with only
        // adset_id.
        val headerMap = buildMap<String, String> {
            campaignId?.takeIfNotEmpty()?.let {
                put("campaign_id", it)
            }
            adsetId?.takeIfNotEmpty()?.let {
                put("adset_id", it)
            }
        }

        // setCustomerHeader is called even when the bundle is empty.
        val bundle = Bundle()
        if (headerMap.isNotEmpty()) {
            headerMap.forEach {
                bundle.putString(it.key, it.value)
            }
        }

        //自定义Header
        config?.coldStartRequestCallback?.setCustomerHeader(bundle)
    }

    private fun reportResult(info: ColdStartResponse) {
        JSONObject().also {
            it.put("scheme", info.schema.orEmpty())
            it.put("campaign_id", info.campaignId.orEmpty())
            it.put("adset_id", info.adsetId.orEmpty())
            it.put("adset_name", info.adsetName.orEmpty())
            it.put("media_source", info.mediaSource.orEmpty())
            it.put("retry_times", retryIndex.get())
        }.also {
            // Skipped when no track event supporter is set.
            AttributeSupporterManager.trackEventSupporter?.onEventV3("cold_start_result", it)
        }
    }

    /**
     * retryBackoff is in seconds; a missing, non-numeric, zero or negative value gives null,
     * meaning no retry, and "3" gives 3000.
     */
    private fun getRetryBackoffMillis(info: ColdStartResponse): Long? {
        val retryBackoff = info.retryBackoff
            ?.toLongOrNull()
            ?.takeIf { it > 0 }

        return retryBackoff?.let { it * 1000 }
    }
}
