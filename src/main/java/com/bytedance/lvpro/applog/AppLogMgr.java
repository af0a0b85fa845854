/*
 * Starts the AppLog analytics SDK once per process, using fixed reporting endpoints and an
 * INetworkClient that sends requests through the native layer. init builds an InitConfig, attaches
 * the endpoints and the network client, turns on auto start, lifecycle handling and auto
 * activation, and then calls AppLog.init. The static sIsInitialized flag, guarded by sLock, makes
 * any later call return without effect. The native layer answers with JSON envelopes, and the
 * client turns each one into a payload string or a RangersHttpException.
 */
package com.bytedance.lvpro.applog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.UriConfig;
import com.bytedance.bdinstall.Env;
import com.bytedance.bdinstall.INetworkClient;
import com.bytedance.bdinstall.InstallUrl;
import com.bytedance.bdinstall.RangersHttpException;
import com.bytedance.common.utility.CommonHttpException;
import com.bytedance.lvpro.jni_bridge.NativeProxy;
import com.bytedance.lvpro.network.INativeInterfaceProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppLogMgr {
    /**
     * Written only inside the sLock block, and only after AppLog.init returns. If that call
     * throws, the flag stays false and a later init tries again. Because it is volatile, the
     * unsynchronized read sees the write.
     */
    private static volatile boolean sIsInitialized = false;

    private static final Object sLock = new Object();

    public static void init(Context context, String appKey, String channel, String appName) {
        // Skip init if already initialized
        if (sIsInitialized) {
            return;
        }

        // Double-check idiom for thread safe
        if (!sIsInitialized) {
            synchronized (sLock) {
                if (!sIsInitialized) {
                    // Only the application context reaches AppLog, so passing an Activity here
                    // does not hand that Activity to the SDK.
                    Context appContext = context.getApplicationContext();

                    InitConfig config = new InitConfig(appKey, channel);
                    config.setAppName(appName);

                    // The install environment and the send, real-time and settings URIs all use
                    // the same fixed hosts, so changing the domain means editing each of these
                    // strings.
                    Env env = new Env(InstallUrl.createUriByDomain("https://log.telemetry.example"), true, false);
                    UriConfig uriConfig = new UriConfig.Builder()
                            .setInstallEnv(env)
                            .setSendUris(new String[]{"https://log.telemetry.example/service/2/app_log/"})
                            .setRealUris(new String[]{"https://rtlog.telemetry.example/service/2/app_log/"})
                            .setSettingUri("https://log.telemetry.example/service/2/log_settings/")
                            .build();
                    config.setUriConfig(uriConfig);
                    config.setNetworkClient(new INetworkClient() {
                        // Created once for each client, and the guard above lets init build only
                        // one client per process.
                        private final INativeInterfaceProvider sNativeInterface =
                                NativeProxy.create(INativeInterfaceProvider.class);

                        @Override
                        public String get(String url, Map<String, String> params) throws RangersHttpException {
                            // The native call returns a JSON envelope holding status_code, message
                            // and data.
                            String responseStr = sNativeInterface.nativeHttpGet(url, params);
                            try {
                                JSONObject responseObj = new JSONObject(responseStr);
                                int statusCode = responseObj.optInt("status_code", 0);
                                String error = responseObj.optString("message", "");
                                // Integer division keeps only the hundreds digit, so 200 and 299
                                // pass while 199, 304 and 404 throw. A missing status_code
                                // defaults to 0, so it fails with status 0.
                                if (statusCode / 100 != 2) {
                                    throw new RangersHttpException(statusCode, error);
                                }
                                return responseObj.optString("data", "");
                            } catch (RangersHttpException e) {
                                throw e;
                            } catch (Exception e) {
                                // Any other failure, such as a response that is not JSON, becomes
                                // status -1.
                                throw new RangersHttpException(-1, "json parse error");
                            }
                        }

                        @Override
                        public String post(String url, byte[] data, Map<String, String> params) throws RangersHttpException {
                            String responseStr;
                            responseStr = sNativeInterface.nativeHttpPost(url, data, params);
                            try {
                                JSONObject responseObj = new JSONObject(responseStr);
                                int statusCode = responseObj.optInt("status_code", 0);
                                String error = responseObj.optString("message", "");
                                if (statusCode / 100 != 2) {
                                    throw new RangersHttpException(statusCode, error);
                                }
                                // Handles the envelope the same way as get; the body goes to
                                // native as bytes.
                                return responseObj.optString("data", "");
                            } catch (RangersHttpException e) {
                                throw e;
                            } catch (Exception e) {
                                throw new RangersHttpException(-1, "json parse error");
                            }
                        }

                        // Streamed posts and form-pair posts are not routed to native, and both
                        // fail at once with status -1.
                        @Override
                        public byte[] postStream(String url, byte[] data, Map<String, String> params) throws RangersHttpException {
                            throw new RangersHttpException(-1, "unsupported");
                        }

                        @Override
                        public String post(String s, List<Pair<String, String>> list) throws RangersHttpException {
                            throw new RangersHttpException(-1, "unsupported");
                        }

                        @Override
                        public String post(String url, byte[] data, String contentType) throws RangersHttpException, CommonHttpException {
                            Map<String, String> headerMap = new HashMap<>();
                            // A null or empty contentType adds no Content-Type entry. The map then
                            // goes to the Map overload of post, so the response is parsed the same
                            // way.
                            if (!TextUtils.isEmpty(contentType)) {
                                headerMap.put("Content-Type", contentType);
                            }
                            return post(url, data, headerMap);
                        }
                    });
                    config.setAutoStart(true);
                    config.setHandleLifeCycle(true);
                    config.setAutoActive(true);

                    // Encryption and compression are a static AppLog setting, applied before init
                    // rather than through InitConfig.
                    AppLog.setEncryptAndCompress(true);
                    AppLog.init(appContext, config);
                    sIsInitialized = true;
                }
            }
        }
    }
}
