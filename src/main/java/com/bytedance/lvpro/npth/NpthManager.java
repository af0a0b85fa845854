/*
 * Sets up logging, performance monitoring, crash reporting and remote log retrieval behind one
 * static entry point. init must run first: it starts AppLog through AppLogMgr and caches its ids,
 * then starts ALog, APM, NpthConfigManager, Npth crash capture and the cloud-message ALog
 * consumer, in that order. Because ALog starts early, the later steps can log, and startNpth's
 * ALog.isInitSuccess check can pass. uploadAlog needs the context that init stores; it sends a
 * time window of ALog files and saves the end of the last successful window in SharedPreferences,
 * so the next upload never starts earlier. The two add...Context methods attach key/value pairs to
 * crash reports through NpthCustomData.
 */
package com.bytedance.lvpro.npth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.apm.Apm;
import com.bytedance.apm.ApmAgent;
import com.bytedance.apm.alog.IALogActiveUploadCallback;
import com.bytedance.apm.alog.IALogActiveUploadObserver;
import com.bytedance.apm.config.ApmInitConfig;
import com.bytedance.apm.config.ApmStartConfig;
import com.bytedance.apm.core.IDynamicParams;
import com.bytedance.apm.launch.LaunchInitConfig;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.crash.CrashType;
import com.bytedance.crash.ICommonParams;
import com.bytedance.crash.ICrashCallback;
import com.bytedance.crash.Npth;
import com.bytedance.crash.alog.DefaultAlogUploadStrategy;
import com.bytedance.crash.alog.IALogCrashObserver;
import com.bytedance.crash.config.RuntimeConfig;
import com.bytedance.lvpro.applog.AppLogMgr;
import com.bytedance.lvpro.ttp.NpthConfigManager;
import com.monitor.cloudmessage.CloudMessageManager;
import com.monitor.cloudmessage.CloudMessageWidget;
import com.monitor.cloudmessage.callback.IAlogConsumer;
import com.monitor.cloudmessage.entity.ConsumerResult;
import com.ss.android.agilelogger.ALog;
import com.ss.android.agilelogger.ALogConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NpthManager {

    private static final String TAG = "NpthManager";


    /**
     * Application context stored by init; it stays null until then, and uploadAlog uses that to
     * refuse calls made before init.
     */
    private static Context sContext;
    /**
     * Snapshots taken from AppLog once, during init; only sDid is passed on (to APM as the device
     * id), and nothing in this class refreshes them later.
     */
    private static String sDid;
    private static String sIid;
    private static String sSsid;
    private static String sAppID;

    /**
     * Volatile so the unlocked fast-path check in startAlog sees a true written inside the lock by
     * another thread.
     */
    private static volatile boolean sAlogInitialized = false;
    private static final Object sAlogLock = new Object();

    private static int sLogLevel = 3;

    private static IDataObserver observer;

    /**
     * appID must be a decimal integer string: startApm parses it with Integer.parseInt and throws
     * NumberFormatException otherwise, before Npth is started.
     */
    public static void init(
            Context context, Application app,
            String appID, String channel, String appName, String versionCode,
            String updateVersionCode) {
        AppLogMgr.init(app, appID, channel, appName);
        sAppID = appID;

        sDid = AppLog.getDid();
        sIid = AppLog.getIid();
        sSsid = AppLog.getSsid();

        // Keeps the application context rather than the one passed in, so the static field does
        // not hold an Activity alive.
        sContext = context.getApplicationContext();
        startAlog(sContext);
        startApm(app, sDid, appID, channel, appName, versionCode, updateVersionCode);
        //TTP init
        NpthConfigManager.INSTANCE.init(app);
        startNpth(sContext, appID, channel, appName, versionCode, updateVersionCode);
        startAlogConsumer(sContext);
        ALog.i(TAG, "Init   "
                + "DID: " + sDid
                + ", IID: " + sIid
                + ", SSID: " + sSsid
                + ", AppId: " + sAppID
                + " ,channel:" + channel
                + ", appname:" + appName
                + ", versionCode:" + versionCode
                + ", updateVersionCode:" + updateVersionCode
        );
    }

    /**
     * Double-checked locking: the outer check skips the lock once ALog is running, and the inner
     * check stops two racing callers from both initializing. A null context returns without
     * setting the flag, so a later call can still start ALog.
     */
    public static void startAlog(Context context) {
        if (sAlogInitialized) {
            return;
        }

        synchronized (sAlogLock) {
            if (sAlogInitialized) {
                return;
            }
            if (context == null) {
                Log.e(TAG, "Cannot start Alog, context is null.");
                return;
            }
            // The directory cap (20971520) is ten times the per-file size (2097152).
            ALogConfig aLogConfig = new ALogConfig.Builder(context.getApplicationContext())
                    .setMaxDirSize(20971520)
                    .setPerSize(2097152)
                    .build();
            // The level is applied before ALog.init so it is in effect from the first entry.
            ALog.changeLevel(sLogLevel);
            ALog.init(aLogConfig);
            ALog.i(TAG, "started Alog");
            // Set only after ALog.init returns, so if init throws the flag stays false and a later
            // call retries.
            sAlogInitialized = true;
        }
    }


    /**
     * Configures launch tracing (collection stops after 20 s, slow-launch threshold 200) and
     * slow-method reporting at 1000 ms, then calls init before start, because start needs the
     * initialized instance.
     */
    private static void startApm(
            Application application, String did, String appId, String channel, String appName,
            String versionCode, String updateVersionCode) {

        LaunchInitConfig.Builder launchInitConfigBuilder = new LaunchInitConfig.Builder()// 启动总流程的参数
                .collectPerfData()
                .collectDeviceInfo()
                .collectNetData()
                .collectTimingTrace()
                .collectSlowLaunchTrace()
                .setMaxCollectTimeMs(20 * 1000)
                .setSlowLaunchThreshold(200);
        ApmInitConfig.Builder builder = ApmInitConfig.builder();
        ApmInitConfig config = builder
                .traceExtraFlag(1)
                .traceExtraFlag(16)
                .traceExtraFlag(256)
                .cacheBufferCount(1000)
                .traceExtraCollectTimeMs(30 * 1000)
                .reportEvilMethodSwitch(true)  //检测慢函数
                .evilMethodThresholdMs(1000)
                .fullFpsTracer(true)   //全屏fps
                .launchInitConfig(launchInitConfigBuilder.build())
                .build();
        Apm.getInstance().init(application, config);

        ApmStartConfig.Builder startBuilder = ApmStartConfig.builder();
        startBuilder.aid(Integer.parseInt(appId))
                .appVersion(versionCode).channel(channel)
                .updateVersionCode(updateVersionCode)
                .deviceId(did)
                .widget(new CloudMessageWidget())
                .dynamicParams(new IDynamicParams() {
            @Override
            public Map<String, String> getCommonParams() {
                // A new empty map on each call, so APM gets no extra common parameters.
                return new HashMap<>();
            }

            @Override
            public String getSessionId() {
                return AppLog.getSessionId();
            }

            // Null or empty user id gives 0; "12345" gives 12345; a non-numeric id such as "abc"
            // is logged and also gives 0.
            @Override
            public long getUid() {
                String userID = AppLog.getUserID();
                if (TextUtils.isEmpty(userID)) {
                    return 0;
                }
                try {
                    return Long.parseLong(userID);
                } catch (NumberFormatException e) {
                    ALog.e(TAG, "Failed to parse : " + userID, e);
                    return 0;
                }
            }
        });

        Apm.getInstance().start(startBuilder.build());
        ALog.i(TAG, "started Apm");
    }

    /**
     * When a debugger is attached, this returns at once, so that session has no crash handler,
     * crash callback or ALog collector. A channel containing "local_test", such as
     * "local_test_qa", also turns on Npth debug mode.
     */
    private static void startNpth(
            Context context, String appId, String appChannel, String appName,
            String versionCode, String updateVersionCode
    ) {
        if (Debug.isDebuggerConnected()) {
            ALog.w(TAG, "Debugger is attached, skipping Npth initialization.");
            return;
        }
        if (appChannel.contains("local_test")) {
            RuntimeConfig.setDebugMode(true);
        }

        ALog.w(TAG, "No debugger detected, initializing Npth crash handler.");

        Npth.init(context, new ICommonParams() {

            @Override
            public Map<String, Object> getCommonParams() {

                // Built fresh on each call, and aid is parsed from appId each time. app_version
                // carries versionCode, while version_code and update_version_code both carry
                // updateVersionCode.
                Map<String, Object> commonParams = new HashMap<>();
                // aid
                commonParams.put("aid", Integer.parseInt(appId));
                commonParams.put("channel", appChannel);
                commonParams.put("app_version", versionCode);
                commonParams.put("version_code", updateVersionCode);
                commonParams.put("update_version_code", updateVersionCode);

                Log.d(TAG, "getCommonParams: " + commonParams.toString());

                return commonParams;
            }

            @Override
            public String getDeviceId() {
                // Reads the id live from AppLog instead of using the cached sDid, so an id that
                // AppLog gets after init still reaches crash reports.
                Log.d(TAG, "getDeviceId: " + AppLog.getDid());
                return AppLog.getDid();
            }

            @Override
            public long getUserId() {
                // Same conversion as the APM getUid: null, empty or non-numeric ids give 0.
                String userId = AppLog.getUserID();
                if(userId != null && !userId.isEmpty()) {
                    try {
                        return Long.parseLong(userId);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Failed to parse user ID from native: ", e);
                        return 0;
                    }
                }

                return 0;
            }

            @Override
            public String getSessionId() {
                return AppLog.getSessionId();
            }

            @Override
            public Map<String, Integer> getPluginInfo() {
                return Collections.emptyMap();
            }

            @Override
            public List<String> getPatchInfo() {
                return Collections.emptyList();
            }
        }, true, true, true);
        // All crash types carry the key/value pairs stored through addDisplayContext and
        // addDisplayAndFilterContext.
        Npth.addAttachUserData(new NpthCustomData(), CrashType.ALL);

        // The collector is enabled only if ALog started. Its observer flushes buffered ALog
        // entries to files so Npth reads them up to date.
        if (ALog.isInitSuccess()) {
            ALog.w(TAG, ALog.sConfig.getLogDirPath());
            Npth.enableALogCollector(ALog.sConfig.getLogDirPath(), new IALogCrashObserver() {

                @Override
                public void flushAlogDataToFile() {
                    ALog.syncFlush();
                }
            }, new DefaultAlogUploadStrategy());
        }
        Npth.registerCrashCallback(new ICrashCallback() {
            @Override
            public void onCrash(CrashType crashType, String crashStack, Thread crashThread) {

                ALog.e(TAG, "  CrashType: " + crashType.name());
                ALog.e(TAG, "  Thread: " + ((crashThread != null) ? crashThread.getName() : "null"));
                ALog.e(TAG, "  Crash message: " + crashStack);
                ALog.e(TAG, "CURRENT PROCESS CRASHES!");
                // The synchronous flush writes these crash entries to disk before the process goes
                // down.
                ALog.syncFlush();
            }
        }, CrashType.ALL);
        ALog.i(TAG, "started Npth");
    }


    /**
     * Registers the handler for cloud-message requests that fetch ALog files for a time range;
     * getConsumerResult reports on whatever the latest handleAlogData left in alogList.
     */
    private static void startAlogConsumer(Context context) {
        //云控比较复杂的业务场景，统一由cloudMessage进行consumer管理
        CloudMessageManager.init(context);
        CloudMessageManager.setAlogConsumerSafely(new IAlogConsumer() {

            // Shared between handleAlogData and getConsumerResult. If the range is empty or the
            // flush throws, null is returned and reported as a failure.
            private List<String> alogList;

            @Override
            public List<String> handleAlogData(long startTime, long endTime, JSONObject msg) {
                ALog.i(TAG, "handleAlogData called. startTime: "
                        + startTime + ", endTime: " + endTime);
                // Reset first so a list from an earlier request never counts as this request's
                // result.
                alogList = null;
                try {
                    // An empty or reversed range (startTime >= endTime) skips the lookup, leaves
                    // null and is reported as a failure.
                    if (startTime < endTime) {
                        ALog.syncFlush();
                        // Blocks the calling thread for a second between the flush and the file
                        // listing; an interruption lands in the catch below and leaves alogList
                        // null.
                        Thread.sleep(1000);
                        alogList = ALog.getALogFiles(startTime, endTime);
                    }
                } catch (Exception e) {
                    ALog.e(TAG, "[uploadAlogInternal] Error in flush Alog to file!", e);
                }
                return alogList;
            }

            @Override
            public ConsumerResult getConsumerResult() {
                // Success needs at least one file; an empty list fails with "alog file not get"
                // just like null.
                boolean result = alogList != null && alogList.size() > 0;
                ConsumerResult consumerResult = ConsumerResult.build(
                        result,
                        result ? "" : "alog file not get",
                        null);
                ALog.i(TAG, "getConsumerResult returning: "
                        + consumerResult.isSuccess() + ", msg: " + consumerResult.getErrMsg());
                return consumerResult;
            }
        });
        ALog.i(TAG, "started AlogConsumer");
    }


    public static void uploadAlog(String scene) {
        // Defaults to a three-day window.
        uploadAlog(scene, 3);
    }

    /**
     * Example: durationDay 3 and end = 1,000,000,000,000 ms give start = end − 259,200,000. If the
     * saved last upload is later, start moves up to it. Both bounds are then sent in whole seconds
     * (truncated by / 1000). A negative durationDay becomes 3, and 0 gives an empty window.
     */
    public static void uploadAlog(String scene, long durationDay) {
        if (sContext == null) {
            ALog.w(TAG, "uploadAlog called before NpthManager.init, ignore upload. scene: " + scene);
            return;
        }
        ALog.i(TAG, "uploadAlog called with scene: " + scene + ", durationDay: " + durationDay);

        if (!ALog.isInitSuccess()) {
            ALog.e(TAG, "uploadAlog failed :ALog is not init");
            return;
        }
        long duration = durationDay < 0 ? 3L : durationDay;
        long end = System.currentTimeMillis();
        long start = end - duration * INTERVAL_DAY;
        // One preference file and one key for every scene, so a successful upload for any scene
        // moves the start for all of them.
        SharedPreferences sharedPreferences = sContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Long.MIN_VALUE when nothing is saved yet, so the first upload uses the full window.
        long pre = sharedPreferences.getLong(KEY, Long.MIN_VALUE);

        // never upload logs older than the last successful upload
        if (start < pre) {
            start = pre;
        }


        // The upload needs ALog's log directory; without it, nothing is sent and only a warning is
        // logged.
        if (ALog.sConfig != null && !TextUtils.isEmpty(ALog.sConfig.getLogDirPath())) {
            ApmAgent.activeUploadAlog(
                    ALog.sConfig.getLogDirPath(), // infoPath ALog已初始化
                    start / 1000,
                    end / 1000,
                    scene,   //scene 调用方传入
                        new IALogActiveUploadObserver() {
                            @Override
                            public void flushAlogDataToFile() {
                                ALog.syncFlush();
                            }
                        },
                    new IALogActiveUploadCallback() {
                        @Override
                        public void onCallback(boolean result, JSONObject jsonObject) {
                            if (result) {
                                ALog.i(TAG, "Alog upload success for scene: "
                                        + scene + ". Response: " + jsonObject);
                                // Saves end, taken before the request, so entries written while
                                // the upload runs fall inside the next window.
                                sharedPreferences.edit().putLong(KEY, end).apply();
                            } else {
                                ALog.e(TAG, "Alog upload failed for scene: "
                                        + scene + ". Response: " + jsonObject);
                            }
                        }
                    }
            );
        } else {
            ALog.w(TAG, "[uploadAlogInternal] Error : " +
                    (ALog.sConfig == null ? "ALog.sConfig is null" : "Alog logDirPath is empty!"));
        }
    }

    /**
     * Shows the pair only in crash report data. addDisplayAndFilterContext also adds it as an Npth
     * tag.
     */
    public static void addDisplayContext(String key, String value) {
        NpthCustomData.SetUserData(key, value);
    }

    public static void addDisplayAndFilterContext(String key, String value) {
        Npth.addTag(key, value);
        NpthCustomData.SetUserData(key, value);
    }
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000.
     */
    private static final long INTERVAL_DAY = 86400000L;
    private static final String KEY = "last_upload";
}
