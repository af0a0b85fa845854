/*
 * Stand-in for Npth, the crash SDK (not served by any registry). init installs an uncaught
 * exception handler: on a Java crash it tells the registered callbacks, flushes and lists the log
 * files (when the ALog collector is on), builds a JSON report (host params, user data, tags,
 * stack), keeps it under <files>/npth/crash/ (where crash-log collectors read) and posts it, on the crashing thread, to
 * NetConfig.getJavaCrashUploadUrl() through NpthNetworkApi's HTTP service with the header
 * provider's headers; then the previous handler runs. EnsureReporter posts exception reports the
 * same way on a worker thread.
 */
package com.bytedance.crash;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.bytedance.crash.alog.DefaultAlogUploadStrategy;
import com.bytedance.crash.alog.IALogCrashObserver;
import com.bytedance.crash.config.NetConfig;
import com.bytedance.crash.config.RuntimeConfig;
import com.bytedance.crash.service.IHttpService;
import com.bytedance.crash.service.IRequestHeaderProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Npth {
    private static final String TAG = "Npth";

    private static volatile Context sContext;
    private static volatile ICommonParams sParams;
    private static volatile boolean sUseLocalDomain;
    private static final Map<String, String> sTags = new ConcurrentHashMap<>();
    private static final List<Pair<AttachUserData, CrashType>> sUserData = new CopyOnWriteArrayList<>();
    private static final List<Pair<ICrashCallback, CrashType>> sCallbacks = new CopyOnWriteArrayList<>();
    private static volatile String sAlogDir;
    private static volatile IALogCrashObserver sAlogObserver;
    private static volatile DefaultAlogUploadStrategy sAlogStrategy;

    private Npth() {
    }

    public static synchronized void init(Context context, ICommonParams params, boolean javaCrash,
                                         boolean nativeCrash, boolean anr) {
        if (sContext != null) {
            return;
        }
        sContext = context.getApplicationContext();
        sParams = params;
        if (javaCrash) {
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                try {
                    onJavaCrash(thread, error);
                } catch (Throwable t) {
                    Log.e(TAG, "crash report failed", t);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            });
        }
    }

    public static boolean isInit() {
        return sContext != null;
    }

    public static void setUseLocalDomain(boolean useLocalDomain) {
        sUseLocalDomain = useLocalDomain;
    }

    /** Reports go to this domain (with local domains on, as given; else over https). */
    public static void setDomainName(String domain) {
        NetConfig.get().setCustomDomain(sUseLocalDomain || domain.contains("://") ? domain : "https://" + domain);
    }

    public static void setRequestHeaderProvider(IRequestHeaderProvider provider) {
        NpthNetworkApi.setRequestHeaderProvider(provider);
    }

    public static void addAttachUserData(AttachUserData data, CrashType type) {
        sUserData.add(new Pair<>(data, type));
    }

    public static void registerCrashCallback(ICrashCallback callback, CrashType type) {
        sCallbacks.add(new Pair<>(callback, type));
    }

    public static void addTag(String key, String value) {
        if (key != null && value != null) {
            sTags.put(key, value);
        }
    }

    public static void enableALogCollector(String logDir, IALogCrashObserver observer, DefaultAlogUploadStrategy strategy) {
        sAlogDir = logDir;
        sAlogObserver = observer;
        sAlogStrategy = strategy;
    }

    private static void onJavaCrash(Thread thread, Throwable error) throws JSONException {
        String stack = Log.getStackTraceString(error);
        for (Pair<ICrashCallback, CrashType> c : sCallbacks) {
            if (CrashType.JAVA.matches(c.second)) {
                c.first.onCrash(CrashType.JAVA, stack, thread);
            }
        }
        long now = System.currentTimeMillis();
        JSONObject report = buildReport(CrashType.JAVA, stack, now);
        report.put("crash_thread_name", thread.getName());
        if (sAlogDir != null && sAlogStrategy != null) {
            if (sAlogObserver != null) {
                sAlogObserver.flushAlogDataToFile();
            }
            report.put("alog_files", new JSONArray(sAlogStrategy.getUploadAlogFiles(sAlogDir, now)));
        }
        save(report, now);
        upload(NetConfig.getJavaCrashUploadUrl(), report);
    }

    static JSONObject buildReport(CrashType type, String stack, long time) throws JSONException {
        JSONObject report = new JSONObject();
        report.put("crash_type", type.name());
        report.put("crash_time", time);
        report.put("data", stack);
        JSONObject header = new JSONObject();
        ICommonParams params = sParams;
        if (params != null) {
            Map<String, Object> common = params.getCommonParams();
            if (common != null) {
                for (Map.Entry<String, Object> e : common.entrySet()) {
                    header.put(e.getKey(), e.getValue());
                }
            }
            header.put("device_id", params.getDeviceId());
            header.put("user_id", params.getUserId());
            header.put("session_id", params.getSessionId());
        }
        report.put("header", header);
        Map<String, String> custom = new HashMap<>();
        for (Pair<AttachUserData, CrashType> d : sUserData) {
            if (type.matches(d.second)) {
                Map<String, String> data = d.first.getUserData(type);
                if (data != null) {
                    custom.putAll(data);
                }
            }
        }
        report.put("custom", new JSONObject(custom));
        report.put("filters", new JSONObject(new HashMap<>(sTags)));
        if (RuntimeConfig.isDebugMode()) {
            Log.d(TAG, "report: " + report);
        }
        return report;
    }

    private static void save(JSONObject report, long time) {
        Context context = sContext;
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "npth/crash");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "crash_" + time + ".json"))) {
            out.write(report.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "cannot keep report", e);
        }
    }

    /** Posts a report; returns whether the server took it (2xx). */
    static boolean upload(String url, JSONObject report) {
        IHttpService service = NpthNetworkApi.getHttpService();
        if (service == null) {
            Log.w(TAG, "no HTTP service, report kept only: " + url);
            return false;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        IRequestHeaderProvider provider = NpthNetworkApi.getRequestHeaderProvider();
        if (provider != null) {
            Map<String, String> extra = provider.getHeader(url);
            if (extra != null) {
                for (Map.Entry<String, String> e : extra.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        headers.put(e.getKey(), e.getValue());
                    }
                }
            }
        }
        try {
            Pair<Integer, byte[]> result = service.doPost(url, report.toString().getBytes(StandardCharsets.UTF_8), headers);
            return result != null && result.first != null && result.first / 100 == 2;
        } catch (Exception e) {
            Log.e(TAG, "upload failed: " + url, e);
            return false;
        }
    }
}
