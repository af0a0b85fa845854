package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.bytedance.bdinstall.Env;
import com.bytedance.bdinstall.INetworkClient;
import com.bytedance.bdinstall.Level;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Stands in for the event-log SDK's facade (not served), for the part the app uses: device
 * registration and the ids it yields. init loads the ids kept from an earlier run and, with
 * autoStart, registers the device on a worker thread: it posts the device header to the install
 * environment's register URL through the app's INetworkClient, keeps the returned device id,
 * install id and ssid, and tells the observers. addNetCommonParams puts the ids and the app's
 * identity onto a request URL.
 */
public final class AppLog {
    private static final String TAG = "AppLog";
    private static final String PREFS = "applog_ids";

    private static final List<IDataObserver> sObservers = new CopyOnWriteArrayList<>();
    private static final String sSessionId = UUID.randomUUID().toString();

    private static volatile Context sContext;
    private static volatile InitConfig sConfig;
    private static volatile boolean sEncryptAndCompress;
    private static volatile String sDid = "";
    private static volatile String sIid = "";
    private static volatile String sSsid = "";
    private static volatile String sUserId = "";

    private AppLog() {
    }

    public static void addDataObserver(IDataObserver observer) {
        if (observer != null) {
            sObservers.add(observer);
        }
    }

    /** With this on, the register body is sent gzip-compressed. */
    public static void setEncryptAndCompress(boolean enable) {
        sEncryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig config) {
        sContext = context.getApplicationContext();
        sConfig = config;
        SharedPreferences sp = prefs();
        sDid = sp.getString("device_id", "");
        sIid = sp.getString("install_id", "");
        sSsid = sp.getString("ssid", "");
        if (!sDid.isEmpty()) {
            for (IDataObserver observer : sObservers) {
                observer.onIdLoaded(sDid, sIid, sSsid);
            }
        }
        if (config.isAutoStart()) {
            new Thread(AppLog::registerDevice, "applog-register").start();
        }
    }

    public static String getDid() {
        return sDid;
    }

    public static String getIid() {
        return sIid;
    }

    public static String getSsid() {
        return sSsid;
    }

    public static String getUserID() {
        return sUserId;
    }

    public static String getSessionId() {
        return sSessionId;
    }

    /**
     * Adds the common parameters that the URL does not carry yet; L1 also adds the device
     * description.
     */
    public static String addNetCommonParams(Context context, String url, boolean post, Level level) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        Map<String, String> params = new HashMap<>();
        InitConfig config = sConfig;
        if (config != null) {
            params.put("aid", config.getAid());
            params.put("channel", config.getChannel());
            params.put("app_name", config.getAppName());
        }
        params.put("device_id", sDid);
        params.put("iid", sIid);
        params.put("device_platform", "android");
        if (level == Level.L1) {
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("device_type", Build.MODEL);
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty() && uri.getQueryParameter(e.getKey()) == null) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return builder.build().toString();
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void registerDevice() {
        InitConfig config = sConfig;
        INetworkClient client = config.getNetworkClient();
        UriConfig uriConfig = config.getUriConfig();
        Env env = uriConfig == null ? null : uriConfig.getInstallEnv();
        if (client == null || env == null || env.getInstallUrl() == null) {
            Log.w(TAG, "device register skipped: no network client or install environment");
            return;
        }
        try {
            JSONObject header = new JSONObject();
            header.put("aid", config.getAid());
            header.put("channel", config.getChannel());
            header.put("app_name", config.getAppName());
            header.put("package", sContext.getPackageName());
            header.put("device_id", sDid);
            header.put("install_id", sIid);
            header.put("os", "Android");
            header.put("os_version", Build.VERSION.RELEASE);
            header.put("device_model", Build.MODEL);
            JSONObject body = new JSONObject();
            body.put("magic_tag", "ss_app_log");
            body.put("header", header);
            byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=utf-8");
            if (sEncryptAndCompress) {
                data = gzip(data);
                headers.put("Content-Encoding", "gzip");
            }
            JSONObject response = new JSONObject(client.post(env.getInstallUrl().getRegisterUri(), data, headers));
            String did = response.optString("device_id_str", response.optString("device_id", ""));
            String iid = response.optString("install_id_str", response.optString("install_id", ""));
            String ssid = response.optString("ssid", "");
            if (did.isEmpty() || "0".equals(did)) {
                Log.w(TAG, "device register answered without a device id");
                return;
            }
            String oldDid = sDid;
            String oldIid = sIid;
            String oldSsid = sSsid;
            boolean changed = !did.equals(oldDid) || !iid.equals(oldIid) || !ssid.equals(oldSsid);
            sIid = iid;
            sSsid = ssid;
            sDid = did;
            prefs().edit().putString("device_id", did).putString("install_id", iid).putString("ssid", ssid).apply();
            for (IDataObserver observer : sObservers) {
                if (oldDid.isEmpty()) {
                    observer.onIdLoaded(did, iid, ssid);
                }
                observer.onRemoteIdGet(changed, oldDid, did, oldIid, iid, oldSsid, ssid);
            }
        } catch (Exception e) {
            Log.w(TAG, "device register failed: " + e.getMessage());
        }
    }

    private static byte[] gzip(byte[] data) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }
}
