/*
 * Collects requests seen on the SDK's channels and in native network events, filters them,
 * serializes them and uploads each one as a test case together with its observed status code. It
 * also replays downloaded test cases through the SDK's registered interceptors and reports which
 * replays matched. Configuration is read once, in the object initializer, which also registers the
 * native callback, so native events reach onCall only after this object has first been used. The
 * native callback wraps each event as a request and response and sends it through onCall, the same
 * path SDK calls take. mockVerify produces MockResult values, which uploadTestResult splits into
 * success and failure lists for upload.
 */
package com.jalnemex.debug

import android.content.Context
import android.content.Intent
import android.util.Log
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.init.TTKNativeNetworkManager
import com.jalnemex.core.mob.ITTKNativeCallback
import com.jalnemex.debug.net.NetCallback
import com.jalnemex.debug.net.PerformanceData
import com.jalnemex.debug.net.SandboxResponse
import com.jalnemex.debug.net.SandboxTestNetUtil
import com.jalnemex.debug.net.ServerTestCase
import com.jalnemex.debug.net.TestCaseReplayData
import com.jalnemex.debug.serializer.SerializeManager
import com.jalnemex.debug.ui.AlertManager
import com.jalnemex.debug.ui.EntryActivity
import com.jalnemex.debug.ui.MockActivity
import com.jalnemex.debug.ui.RecordReplayActivity
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import ttp.orbu.sdk.Channel
import ttp.orbu.sdk.ITTPOrbuInterceptor
import ttp.orbu.sdk.ITTPOrbuNetworkRequestPayload
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.ITTPOrbuRequestPayload
import ttp.orbu.sdk.TTPOrbuResponse
import ttp.orbu.sdk.TTPOrbuSdk

@Suppress("unused")
object SandboxTestManager {

    /**
     * Lets native network events share the filtering and upload path of SDK-intercepted calls,
     * then passes the raw event to AlertManager as well.
     */
    private val nativeNetworkCallback: ITTKNativeCallback = object : ITTKNativeCallback {
        override fun onNativeNetworkEvent(method: String?, url: String?, headerString: String?,
                                          body: String?, dfid: String?, statusCode: Int, interceptCost: Int,
                                          isHardBlockMode: Boolean, isBlocked: Boolean) {
            // 在此处理 Native 层收集到的网络事件

            val metadataMap: MutableMap<String, String> = if (dfid != null) {
                mutableMapOf("x-tt-dataflow-id" to dfid)
            } else {
                mutableMapOf()
            }
            val pseudoRequest = object : ITTPOrbuRequest<ITTPOrbuNetworkRequestPayload> {
                override fun channel(): Channel = Channel.NETWORK

                // The same mutable map is returned on every call, so keys a caller adds to it stay
                // on this request.
                override fun metadata(): MutableMap<String, String> = metadataMap

                override fun payload(): ITTPOrbuNetworkRequestPayload = object : ITTPOrbuNetworkRequestPayload {
                    override fun url(): String? = url

                    override fun method(): String? = method

                    // The native header string is parsed again on each call to headers(); nothing
                    // is cached.
                    override fun headers(): Map<String, List<String>>? = parseHeaderMapFromNativeString(headerString)

                    override fun data(): ByteArray? = body?.toByteArray()
                }

                override fun description(): String? = null
            }
            // A negative status code gives no response, and onCall returns early on a null
            // response, so such events are never uploaded, though they still reach AlertManager
            // below.
            val pseudoResponse = if (statusCode < 0) {
                null
            } else {
                TTPOrbuResponse.Builder()
                    .statusCode(statusCode)
                    .build()
            }
            onCall(pseudoRequest, pseudoResponse)

            AlertManager.onNativeNetworkEvent(method, url, dfid, statusCode, isHardBlockMode, isBlocked)
        }
    }

    private val appInfo: APPInfo
    private val enableCollect: Boolean
    /**
     * Holds channel names compared with Channel.toString(); when null, the contains check below
     * yields null rather than true, so every channel is skipped.
     */
    private val collectChannels: List<String>?
    private val enableLog: Boolean
    private val deviceID: String?



    init {
        // ServiceManager must provide an ISandboxDebugConfig before this object is first touched;
        // all values are copied once here, so later config changes are not seen.
        val sandboxDebugConfig =
            ServiceManager.get().getService(ISandboxDebugConfig::class.java)
        this.appInfo = sandboxDebugConfig.appInfo()
        this.enableCollect = sandboxDebugConfig.enableCollect()
        this.collectChannels = sandboxDebugConfig.collectChannels()
        this.enableLog = sandboxDebugConfig.enableLog()
        this.deviceID = sandboxDebugConfig.deviceID()
        AlertManager.setAlertConfig(sandboxDebugConfig.alertDialogConfig())
        AlertManager.setDfidBlockConfig(sandboxDebugConfig.dfidBlockConfig())
        TTKNativeNetworkManager.setTTKNativeCallback(nativeNetworkCallback)
        //mob sdk log
        TTKOrbu.setDebug(true)

        Log.d("SandboxAutoTest" , "init config: enableCollect=$enableCollect enableLog=$enableLog appInfo=$appInfo deviceID=$deviceID")
    }

    /**
     * code 0 means the replay matched and -1 means it did not; costTime is in milliseconds and
     * stays -1 when it was not measured.
     */
    data class MockResult(val code: Int,
                          val message: String?,
                          val realResponse: SandboxResponse?,
                          val costTime: Float? = -1f
    )

    /**
     * Checks run in order: the collection switch, the channel allow-list, the test-case marker,
     * the dfid, the network-only dfid range and server URL checks, serialization, and finally the
     * response. Failing any check returns without uploading, and any Throwable is caught and
     * printed, so callers never see an exception.
     */
    fun onCall(request: ITTPOrbuRequest<out ITTPOrbuRequestPayload>, response: TTPOrbuResponse?) {
        try {
            if (!enableCollect) {
                return
            }
            if (collectChannels?.contains(request.channel().toString()) != true) {
                return
            }
            // Requests marked with an "isTestCase" metadata key are never uploaded.
            if (request.metadata().containsKey("isTestCase")) {
                logD("SandboxHookManager", "this is a test case, no need to report")
                return
            }
            val dfid = request.hexDfid
            // The text "null" is treated the same as a missing dfid.
            if (dfid.isNullOrBlank() || dfid == "null") {
                return
            }
            if (request.channel() == Channel.NETWORK) {
                // 3p network dfid range: 671088640 ~ 672137215
                val intDfid = request.intDfid ?: return
                // Both bounds are exclusive and 671088895 is excluded inside the range, so
                // 671088640 is skipped while 671088641 passes.
                if (!(intDfid > 671088640 && intDfid < 672137215 && intDfid != 671088895)) {
                    logD("SandboxHookManager", "dfid[$dfid] is not in 3P Network range, skip~")
                    return
                }
                val networkRequestPayload = request.payload() as? ITTPOrbuNetworkRequestPayload
                val url: String? = networkRequestPayload?.url()
                // Requests to the test server base URL are skipped so traffic to that server is
                // not recorded as a test case.
                if (networkRequestPayload != null && url != null && url.startsWith(SandboxTestNetUtil.TEST_SERVER_BASE_URL)) {
                    logD("SandboxHookManager", "this is a debug net request , skip~")
                    return
                }
            }
            val payload = SerializeManager.serialize(request)
            if (payload == null) {
                logW("SandboxHookManager", "unsupported request : $request")
                return
            }
            // Only the status code and description of the response are kept in the uploaded case.
            val sandboxResponse = if (response == null) {
                logW("SandboxHookManager", "response is null")
                return
            } else {
                SandboxResponse(response.statusCode, response.description)
            }

            SandboxTestNetUtil.uploadTestCase(dfid, request.channel().toString(), payload, sandboxResponse)
        } catch (e : Throwable) {
            e.printStackTrace()
        }
    }

    fun pullTestCase(callback: NetCallback<List<ServerTestCase>>, channel: String? = null, dfid: String? = null, appVersion: String = "") {
        SandboxTestNetUtil.pullTestCase(callback, channel, dfid, appVersion)
    }

    /**
     * Splits the text on "\n" and each line on ": ", keeping only lines that give exactly two
     * parts. A line without that separator, or with a value that itself contains ": ", is dropped.
     * Repeated names collect their values in order, so "A: 1\nA: 2" gives {A=[1, 2]}. A null input
     * returns null, and an empty string returns an empty map.
     */
    fun parseHeaderMapFromNativeString(headerString: String?): Map<String, List<String>>? {
        if (headerString == null) {
            return null
        }
        val lines = headerString.split("\n")
        val headerMap = mutableMapOf<String, List<String>>()
        for (line in lines) {
            val keyValue = line.split(": ")
            if (keyValue.size == 2) {
                val valueList = (headerMap[keyValue[0]]?.toMutableList() ?: mutableListOf())
                valueList.add(keyValue[1])
                headerMap[keyValue[0]] = valueList
            }
        }
        return headerMap
    }

    /**
     * Rebuilds the recorded request, runs it through the interceptors registered for its channel
     * and compares only the status code with the recorded one. Every failure, including a thrown
     * exception, comes back as code -1 with a message rather than as an exception.
     */
    fun mockVerify(testCase: ServerTestCase): MockResult {
        try {
            val channel: Channel? = try {
                // valueOf needs the exact constant name and throws on anything else; the catch
                // turns that into the -1 result below.
                Channel.valueOf(testCase.channel)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (channel == null) {
                return MockResult(-1, "channel parse fail , channel:${testCase.channel}", null)
            }
            val ttkRequest = SerializeManager.deserialize(testCase.requestPayload, channel) ?: return MockResult(-1, "request parse fail , request:${testCase.requestPayload}", null)
            val ttkInterceptorsMap = TTPOrbuSdk.interceptorsMap()
            val ttkInterceptors = ttkInterceptorsMap[ttkRequest.channel()] as? List<ITTPOrbuInterceptor<ITTPOrbuRequestPayload>>
            // A channel with no entry, or with an empty list, gives -1 without calling any
            // interceptor.
            if (ttkInterceptors == null || ttkInterceptors.isEmpty()) {
                return MockResult(-1, "interceptors is null", null)
            }
            val startT = System.nanoTime()
            var sandboxResponse: TTPOrbuResponse? = null
            // Every interceptor is called and each result replaces the previous one, so the
            // outcome comes from the last interceptor in the list, even when an earlier one
            // returned a response.
            for (interceptor in ttkInterceptors) {
                sandboxResponse = interceptor.shouldInterceptRequest(ttkRequest)
                sandboxResponse?.statusCode
            }
            // Converts nanoseconds to milliseconds; for example, 2,500,000 ns gives 2.5.
            val costTime = (System.nanoTime() - startT).toFloat() / 1000000f
            return if (sandboxResponse != null) {
                val realResponse = SandboxResponse(sandboxResponse.statusCode, sandboxResponse.description)
                if (realResponse.statusCode == testCase.responsePayload.statusCode) {
                    MockResult(0, "", realResponse, costTime = costTime)
                } else {
                    logE("replayFailed" , "dfid:${testCase.dataflowId} payload:${testCase.requestPayload}" +
                            "  except:${testCase.responsePayload.statusCode} " +
                            "replayResult:${realResponse.statusCode}")
                    MockResult(-1, "response not matched", realResponse , costTime)
                }
            } else {
                MockResult(-1, "sandbox response is null", null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return MockResult(-1, "inner error:${e.message}", null, costTime = -1f)
        }
    }


    /**
     * Cases with no result, or with a result but no realResponse, are left out, so a mockVerify
     * failure that happened before any interceptor responded is never reported. Code 0 goes to the
     * success list and any other code goes to the failed list.
     */
    fun uploadTestResult(testCaseData: List<RecordReplayActivity.TestCaseData>) {
        val successResult = mutableListOf<TestCaseReplayData>()
        val failedResult = mutableListOf<TestCaseReplayData>()
        testCaseData.forEach {
            val testResult = it.testResult
            if (testResult == null || testResult.realResponse == null) {
                return@forEach
            }
            val testCaseReplayData = TestCaseReplayData(
                it.serverTestCase.id,
                testResult.realResponse!!,
                PerformanceData(testResult.costTime ?: -1f),
                null
            )
            if (testResult.code == 0) {
                successResult.add(testCaseReplayData)
            } else {
                failedResult.add(testCaseReplayData)
            }
        }
        // No request is made when no case has a usable result.
        if (successResult.isEmpty() && failedResult.isEmpty()) {
            logD("uploadTestResult" , "no result need upload")
            return
        }
        SandboxTestNetUtil.uploadReplayResult(successResult , failedResult)
    }

    fun getAPPInfo() = appInfo

    fun enableLog() = enableLog

    fun enableCollect() = enableCollect

    fun deviceID() = deviceID

    /**
     * Each of the three screens is opened through startActivityWithHook with the same extra
     * string.
     */
    fun goToTestCaseActivity(context: Context) {
        startActivityWithHook(
            context,
            Intent(
                context,
                RecordReplayActivity::class.java,
            ),
            "dzBzEg0oXd+SUVIjUBXKVfG3qF+gPYY0CTgWTV27uaHC",
        )
    }

    fun goToMockActivity(context: Context) {
        startActivityWithHook(
            context,
            Intent(
                context,
                MockActivity::class.java,
            ),
            "dzBzEg0oXd+SUVIjUBXKVfG3qF+gPYY0CTgWTV27uaHC",
        )
    }

    fun goToEntryActivity(context: Context) {
        startActivityWithHook(
            context,
            Intent(
                context,
                EntryActivity::class.java,
            ),
            "dzBzEg0oXd+SUVIjUBXKVfG3qF+gPYY0CTgWTV27uaHC",
        )
    }

    // Starts the activity through the Helios API hook, which may intercept the call
    private fun startActivityWithHook(context: Context, intent: Intent, hookExtra: String) {
        // preInvoke is asked first. If it intercepts, startActivity is skipped, but postInvoke is
        // still called with false. Otherwise the activity is started and postInvoke is called with
        // true. Both calls receive the same args array, which holds the intent.
        val hook = HeliosApiHook()
        val args = arrayOf<Any?>(intent)
        val extraInfo = ExtraInfo(false, "(Landroid/content/Intent;)V", hookExtra)
        if (hook.preInvoke(11090, "android/content/Context", "startActivity", context, args, "void", extraInfo).isIntercept) {
            hook.postInvoke(null, 11090, "android/content/Context", "startActivity", context, args, extraInfo, false)
            return
        }
        context.startActivity(intent)
        hook.postInvoke(null, 11090, "android/content/Context", "startActivity", context, args, extraInfo, true)
    }
}
