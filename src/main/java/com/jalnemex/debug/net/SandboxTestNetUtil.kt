/*
 * Sends sandbox test data to a test-case server and pulls stored cases back through a Retrofit
 * service built lazily from TEST_SERVER_BASE_URL. The recording and replay uploads wrap their data
 * with app context from getContextInfo and experiment data from TTKOrbu, enqueue the call, and
 * only log the outcome. Pulling builds its own request and reports through the caller's
 * NetCallback, keeping transport failure, a non-zero server code and success apart. Every call is
 * asynchronous through enqueue, so the upload methods give callers no result.
 */
package com.jalnemex.debug.net

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.Retrofit
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.ExtraInfo
import com.bytedance.retrofit2.http.MaxLength
import com.bytedance.retrofit2.http.POST
import com.bytedance.ttnet.http.RequestContext
import com.bytedance.ttnet.utils.RetrofitUtils
import com.jalnemex.core.TTKOrbu
import com.jalnemex.debug.SandboxTestManager
import com.jalnemex.debug.gson
import com.jalnemex.debug.logD
import com.jalnemex.debug.logE
import com.jalnemex.debug.logW

internal object SandboxTestNetUtil {
    private const val TAG = "SandboxTestNetUtil"

    val builder: Retrofit.Builder = Retrofit.Builder()

    /**
     * The same value is used for the connect, write and read timeouts below.
     */
    private val defaultTimeOut: Long = 100000L
    /**
     * Only pullTestCase uses this, as the default ExtraInfo; the two upload calls keep the
     * library's default timeouts.
     */
    private val defaultRequestContext = RequestContext().apply {
        timeout_connect = defaultTimeOut
        timeout_write = defaultTimeOut
        timeout_read = defaultTimeOut
    }

    /**
     * Fire-and-forget: the result is only logged, so a failed upload is not retried and the caller
     * is not told.
     */
    fun uploadTestCase(dfid: String, channel: String, payload: String, response: SandboxResponse) {
        val uploadParams = SandboxRecordData(
            getContextInfo(),
            channel,
            payload,
            response,
            dfid,
            TTKOrbu.getExperimentGroup(),
            TTKOrbu.getRuleHash()
        )
        // The whole record is serialized to JSON just for this log line, so large payloads cost
        // extra work on each upload.
        logD(TAG, "uploadTestCase requestData:${gson.toJson(uploadParams)}")
        uploadTestCase.uploadTestCase(uploadParams).enqueue(object : Callback<ServerResponse<Any>> {
            override fun onResponse(
                call: Call<ServerResponse<Any>>,
                response: SsResponse<ServerResponse<Any>>
            ) {
                // Any exception raised while reading the response is logged here instead of
                // escaping into the network callback thread.
                try {
                    val body = response.body()
                    if (!response.isSuccessful) {
                        logW(TAG, "uploadTestCase error:$body")
                    } else {
                        // The HTTP call succeeded, but the server envelope can still report a
                        // non-zero code.
                        if (!body.isSuccessful) {
                            logW(TAG, "uploadTestCase error:$body")
                        } else {
                            logD(TAG, "uploadTestCase success:$body")
                        }
                    }
                } catch (e: Exception) {
                    logE(TAG, "uploadTestCase exception", e)
                }
            }

            override fun onFailure(call: Call<ServerResponse<Any>>, t: Throwable) {
                logE(TAG, "uploadTestCase error", t)
            }

        })
    }

    /**
     * Results arrive only through callback; channel and dfid are optional filters, sent as null
     * when not given.
     */
    fun pullTestCase(
        callback: NetCallback<List<ServerTestCase>>,
        channel: String? = null,
        dfid: String? = null,
        appVersion: String = ""
    ) {
        // Unlike getContextInfo, this AppInfo takes appVersion from the caller and leaves channel,
        // regression flag and store region null; ruleHash is null as well. Only this one page is
        // ever requested.
        val pullRequest = PullServerTestCaseRequest(
            pageInfo = PageInfo(0, 10000),
            appInfo = AppInfo(
                appVersion = appVersion,
                appName = SandboxTestManager.getAPPInfo().appName,
                appID = SandboxTestManager.getAPPInfo().appID,
                platform = "android",
                sandboxVersion = "",
                appChannel = null,
                isRegressionTest = null,
                storeRegion = null
            ),
            channel = channel,
            dfid = dfid,
            experimentGroup = TTKOrbu.getExperimentGroup(),
            ruleHash = null
        )
        logD(TAG, "pullTestCase requestData:${gson.toJson(pullRequest)}")
        uploadTestCase.pullTestCase(pullRequest).enqueue(object : Callback<ServerResponse<ServerTestCaseDataWrap>> {
            override fun onResponse(
                call: Call<ServerResponse<ServerTestCaseDataWrap>>,
                response: SsResponse<ServerResponse<ServerTestCaseDataWrap>>
            ) {
                val body = response.body()
                // Transport-level failure: the HTTP code and message go to onFail, with no
                // throwable.
                if (!response.isSuccessful) {
                    callback.onFail(response.code(), response.message(), null)
                    logW(TAG, "pullTestCase error:$body")
                } else {
                    if (!body.isSuccessful) {
                        // Server-level failure: the envelope's own code and msg are passed on
                        // instead.
                        callback.onFail(body.code, body.msg, null)
                        logW(TAG, "pullTestCase error:$body")
                    } else {
                        // Can pass null when the envelope carries no data.
                        callback.onSuccess(body.data?.infoList)
                        logD(TAG, "pullTestCase success:$body")
                    }
                }
            }

            override fun onFailure(call: Call<ServerResponse<ServerTestCaseDataWrap>>, t: Throwable) {
                // A network failure has no HTTP code, so -1 is reported together with the
                // throwable.
                callback.onFail(-1, t.message, t)
                logE(TAG, "pullTestCase error", t)
            }
        })
    }

    fun uploadReplayResult(successReplayData: List<TestCaseReplayData>, failReplayData: List<TestCaseReplayData>) {
        // Built from the device id and the current time, for example "dev1_12345", so repeated
        // runs on one device get distinct ids.
        val taskID = SandboxTestManager.deviceID() + "_" + System.currentTimeMillis()
        // The failed list comes before the successful one here, the reverse of this method's
        // parameter order.
        val requestData = TestCaseReplayResultRequest(
            taskID,
            getContextInfo(),
            failReplayData,
            successReplayData,
            null,
            TTKOrbu.getExperimentGroup()
        )

        logD(TAG, "uploadReplayResult requestData:${gson.toJson(requestData)}")

        uploadTestCase.uploadReplayResult(requestData).enqueue(object : Callback<ServerResponse<Any>> {
            override fun onResponse(
                call: Call<ServerResponse<Any>>,
                response: SsResponse<ServerResponse<Any>>
            ) {
                try {
                    val body = response.body()
                    if (!response.isSuccessful) {
                        logW(TAG, "uploadReplayResult error:$body")
                    } else {
                        if (!body.isSuccessful) {
                            logW(TAG, "uploadReplayResult error:$body")
                        } else {
                            logD(TAG, "uploadReplayResult success:$body")
                        }
                    }
                } catch (e: Exception) {
                    logE(TAG, "uploadReplayResult exception", e)
                }
            }

            override fun onFailure(call: Call<ServerResponse<Any>>, t: Throwable) {
                logE(TAG, "uploadReplayResult error", t)
            }
        })
    }

    /**
     * Builds the full context for uploads: the app fields come from SandboxTestManager, and the
     * SDK version and store region come from TTKOrbu.
     */
    private fun getContextInfo(): AppInfo {
        return AppInfo(
            appVersion = SandboxTestManager.getAPPInfo().appVersion,
            appName = SandboxTestManager.getAPPInfo().appName,
            appID = SandboxTestManager.getAPPInfo().appID,
            platform = "android",
            sandboxVersion = TTKOrbu.getOrbuSDKVersion(),
            appChannel = SandboxTestManager.getAPPInfo().appChannel,
            isRegressionTest = SandboxTestManager.getAPPInfo().isRegressionTest,
            storeRegion = TTKOrbu.getStoreRegion()
        )
    }

    /** The test-case server; the system property sandbox.qa.server.url points it elsewhere (e.g. this machine). */
    val TEST_SERVER_BASE_URL: String = System.getProperty("sandbox.qa.server.url") ?: "https://sandbox-qa.example"

    /**
     * Created on first use from TEST_SERVER_BASE_URL. That value is read once when this object is
     * initialised, so setting the system property later has no effect.
     */
    private val uploadTestCase: UploadTestCase by lazy {
        RetrofitUtils.createSsService(TEST_SERVER_BASE_URL, UploadTestCase::class.java)
    }

    /**
     * The paths are resolved against the base URL; each method's return value must be enqueued
     * before anything is sent.
     */
    interface UploadTestCase {

        @POST("/sandbox_wrapper_record")
        fun uploadTestCase(
            @Body sandboxRecordData: SandboxRecordData
        ): Call<ServerResponse<Any>>

        @POST("/sandbox_wrapper_record_report")
        fun uploadReplayResult(@Body replayResultRequest: TestCaseReplayResultRequest): Call<ServerResponse<Any>>

        /**
         * Pull requests carry defaultRequestContext's long timeouts and Int.MAX_VALUE as
         * MaxLength; the two upload endpoints set neither.
         */
        @POST("/sandbox_wrapper_pull_case")
        fun pullTestCase(
            @Body pullServerTestCaseRequest: PullServerTestCaseRequest,
            @ExtraInfo extraInfo: Any? = defaultRequestContext,
            @MaxLength maxLength: Int = Int.MAX_VALUE
        ): Call<ServerResponse<ServerTestCaseDataWrap>>

    }
}
