/*
 * Connects the attribution module to the app. initEarly counts launches in shared preferences,
 * reads the Android ID through a Helios hook and hands AttributeAbilityManager a config with
 * dependency and cold-start callbacks. startAfterPrivacyAccepted then starts the attribution
 * service, and only after a successful initEarly. Settings update callbacks from the module get
 * numeric handles, which are kept in two maps under one lock and registered with native code.
 * Native pushes come back through onNativeSettingsUpdate, which finds the callback and delivers a
 * wrapped JSON payload on the main thread.
 */
package com.bytedance.lvpro.ug.attribute;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.deeplink.DeepLinkResult;
import com.bytedance.bpea.transmit.delegate.BPEAHandler;
import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.helios.statichook.api.Result;
import com.bytedance.lvpro.jni_bridge.NativeProcedure;
import com.bytedance.lvpro.jni_bridge.NativeProxy;
import com.bytedance.lvpro.ug.providers.UGDeepLinkHandler;
import com.bytedance.vega.ug.attribute.AttributeAbilityManager;
import com.bytedance.vega.ug.attribute.api.AttributeConfig;
import com.bytedance.vega.ug.attribute.api.AttributeLaunchInfo;
import com.bytedance.vega.ug.attribute.api.IAttributeDepender;
import com.bytedance.vega.ug.attribute.api.IColdStartRequestCallback;
import com.bytedance.vega.ug.attribute.api.ISettingsUpdateCallback;
import com.bytedance.vega.ug.attribute.data.ColdStartResponse;
import com.bytedance.vega.ug.attribute.helper.AttributeType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * UG 归因能力模块的统一桥接类。
 *
 * <p>集中管理 ug-attribute-ability 初始化、配置构建、生命周期调用及
 * Settings 推送链路中的 native callback bridge。
 *
 * <p>调用时机（由 {@link com.bytedance.lvpro.ug.UGSdkInitializer} 编排）：
 * <ol>
 *   <li>{@code initEarly} —— APP 启动时尽早调用；</li>
 *   <li>{@code startAfterPrivacyAccepted} —— 用户同意隐私协议后调用，
 *       由 {@link com.bytedance.lvpro.ug.UGSdkInitializer#startAttributeAbility} 统一编排。</li>
 * </ol>
 */
public final class AttributeAbilityBridge {
    private static final String TAG = "AttributeAbilityBridge";

    // AppsFlyer DevKey
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * The launch count lives in this private preferences file, so it keeps growing across app
     * restarts.
     */
    private static final String PREF_NAME = "ug_attribute_ability";
    private static final String KEY_LAUNCH_TIMES = "launch_times";

    // 冷启动请求 path
    private static final String COLD_START_REQUEST_PATH =
            "/luckycat/i18n/capcut/campaign/v1/first_install_popup";

    /**
     * onNativeSettingsUpdate posts through this handler so callbacks run on the main thread,
     * whichever thread the native call arrives on.
     */
    private static final Handler MAIN_HANDLER = new BPEAHandler(Looper.getMainLooper());
    /**
     * Handles start at 1 and only increase, so within a process a handle is never reused and 0 is
     * never issued.
     */
    private static final AtomicLong SETTINGS_HANDLE_GENERATOR = new AtomicLong(1L);

    /**
     * One lock guards both maps together, so a callback and its handle are always added and
     * removed as a pair.
     */
    private static final Object SETTINGS_LOCK = new Object();
    private static final Map<Long, ISettingsUpdateCallback> SETTINGS_CALLBACKS = new HashMap<>();
    // 反查 callback 对应的 handle
    private static final Map<ISettingsUpdateCallback, Long> SETTINGS_HANDLES = new HashMap<>();
    private static final INativeSettingsBridge NATIVE_SETTINGS_BRIDGE =
            NativeProxy.create(INativeSettingsBridge.class);

    /**
     * sInited is set only after initConfig and the service init both succeed, and sStarted only
     * after start succeeds, so a failure lets a later call retry.
     */
    private static volatile boolean sInited = false;
    private static volatile boolean sStarted = false;

    private AttributeAbilityBridge() {
    }

    public static void initEarly(Context applicationContext, String dynamicScheme) {
        if (sInited) {
            return;
        }
        try {
            Application app = (Application) applicationContext.getApplicationContext();
            Context appCtx = app;

            // Counted before the config is built, e.g. a stored 0 becomes 1 and marks the first
            // launch, while a stored 3 becomes 4. A failed init that is retried increments the
            // count again.
            long launches = increaseAndGetLaunchTimes(appCtx);
            boolean isFirstLaunch = (launches == 1L);
            String androidId = safeGetAndroidId(appCtx);

            // The values are captured once here, so the suppliers return the same numbers for the
            // life of the process.
            AttributeLaunchInfo launchInfo = new AttributeLaunchInfo(
                    () -> isFirstLaunch,
                    () -> launches,
                    () -> androidId
            );

            AttributeConfig config = new AttributeConfig(
                    AF_DEV_KEY,
                    null,
                    dynamicScheme,
                    launchInfo,
                    COLD_START_REQUEST_PATH,
                    new AttributeDependerImpl(),
                    new ColdStartCallbackImpl()
            );

            AttributeAbilityManager.INSTANCE.initConfig(config);
            AttributeAbilityManager.INSTANCE.getAttributeService().init(app, AF_DEV_KEY);
            sInited = true;
            Log.i(TAG, "initEarly done");
        } catch (Throwable t) {
            Log.e(TAG, "initEarly failed", t);
        }
    }

    /**
     * 用户同意隐私后调用：只负责把归因能力拉起来（start）。
     */
    public static void startAfterPrivacyAccepted(
            Activity activity,
            Context applicationContext
    ) {
        // A start that already succeeded returns quietly; a failed start leaves sStarted false, so
        // the next call tries again.
        if (!sInited) {
            Log.w(TAG, "startAfterPrivacyAccepted skipped: not initialized");
            return;
        }
        if (sStarted) {
            return;
        }
        try {
            AttributeAbilityManager.INSTANCE.getAttributeService().start(activity, null, null);
            sStarted = true;
            Log.i(TAG, "startAfterPrivacyAccepted done");
        } catch (Throwable t) {
            Log.e(TAG, "startAfterPrivacyAccepted failed", t);
        }
    }

    // JNI 回调入口（native -> java）：将 native 推送包装成 Java JSON。
    public static void onNativeSettingsUpdate(long handle, String settingsJson, boolean fromServer) {
        // The lookup happens under the lock but the callback runs outside it, and an unknown or
        // already removed handle is dropped. A callback removed after this lookup can still
        // receive this one posted update.
        ISettingsUpdateCallback callback;
        synchronized (SETTINGS_LOCK) {
            callback = SETTINGS_CALLBACKS.get(handle);
        }
        if (callback == null) {
            return;
        }

        MAIN_HANDLER.post(() -> {
            try {
                // buildSettingsUpdateJson can return null, and the callback then receives null.
                callback.onSettingsUpdate(buildSettingsUpdateJson(settingsJson, fromServer));
            } catch (Throwable t) {
                Log.e(TAG, "onSettingsUpdate callback failed", t);
            }
        });
    }

    // 将 native 返回的 app_settings 包装成归因模块期望的统一结构。
    private static JSONObject buildSettingsUpdateJson(String settingsJson, boolean fromServer) {
        // Empty or malformed settings text becomes an empty app_settings object instead of failing
        // the whole payload, e.g. "not json" yields app_settings {} with from_server kept.
        try {
            JSONObject appSettings;
            try {
                appSettings = (settingsJson == null || settingsJson.isEmpty())
                        ? new JSONObject()
                        : new JSONObject(settingsJson);
            } catch (Throwable ignored) {
                appSettings = new JSONObject();
            }

            // user_settings is always an empty object and token an empty string, so only
            // app_settings and from_server carry pushed data.
            JSONObject payload = new JSONObject();
            payload.put("app_settings", appSettings);
            payload.put("user_settings", new JSONObject());
            payload.put("token", "");
            payload.put("from_server", fromServer);
            return payload;
        } catch (Throwable ignored) {
            return null;
        }
    }

    // 用户多次启动区分逻辑：首次为 1，后续累加。
    private static long increaseAndGetLaunchTimes(Context context) {
        // apply writes asynchronously, so the computed value is returned directly rather than read
        // back.
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long current = sp.getLong(KEY_LAUNCH_TIMES, 0L);
        long next = current + 1L;
        sp.edit().putLong(KEY_LAUNCH_TIMES, next).apply();
        return next;
    }

    // 读取 Android ID，失败时返回空串。
    private static String safeGetAndroidId(Context context) {
        // Any failure, and a null result too, yields an empty string, so the launch info always
        // holds a non-null id.
        try {
            String id = getSecureString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID,
                    "dzBzEgAjS8/YVFkiQFyIcDwCzIBdXeLldXRnA1Jz3sNnywy/8hlnHOFr2tQAa9o3jwkTObhCHQ=="
            );
            return id != null ? id : "";
        } catch (Throwable t) {
            return "";
        }
    }

    // 读取 Android ID 时适配 Helios 设备标识治理。
    private static String getSecureString(
            ContentResolver resolver,
            String key,
            String ruleCode
    ) {
        // preInvoke runs first. If it intercepts, the real Settings lookup is skipped and the
        // hook's return value is used; otherwise the real value is read and reported back through
        // postInvoke.
        HeliosApiHook hook = new HeliosApiHook();
        Object[] methodParams = new Object[]{resolver, key};
        ExtraInfo extraInfo = new ExtraInfo(
                false,
                "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;",
                ruleCode
        );
        Result result = hook.preInvoke(
                102004,
                "android/provider/Settings$Secure",
                "getString",
                Settings.Secure.class,
                methodParams,
                "java.lang.String",
                extraInfo
        );

        // In the intercepted path postInvoke receives null and false, while the normal path passes
        // the real value and true.
        if (result.isIntercept()) {
            hook.postInvoke(
                    null,
                    102004,
                    "android/provider/Settings$Secure",
                    "getString",
                    Settings.Secure.class,
                    methodParams,
                    extraInfo,
                    false
            );
            // This cast assumes the intercepted return value is a String or null.
            return (String) result.getReturnValue();
        }

        String value = Settings.Secure.getString(resolver, key);
        hook.postInvoke(
                value,
                102004,
                "android/provider/Settings$Secure",
                "getString",
                Settings.Secure.class,
                methodParams,
                extraInfo,
                true
        );
        return value;
    }

    // native 侧 settings 推送回调的注册 / 注销接口。
    private interface INativeSettingsBridge {
        @NativeProcedure(
                module = "ug",
                name = "nativeRegisterSettingsUpdateCallback"
        )
        void registerSettingsUpdateCallback(long handle);

        @NativeProcedure(
                module = "ug",
                name = "nativeUnregisterSettingsUpdateCallback"
        )
        void unregisterSettingsUpdateCallback(long handle);
    }

    // 包装冷启动相关回调转发到 UG / Schema 链路 + 设置推送链路。
    private static final class ColdStartCallbackImpl implements IColdStartRequestCallback {
        /**
         * The three request hooks do nothing; only schema handling and the settings callbacks have
         * any effect in this class.
         */
        @Override
        public void onRequestStart(JSONObject requestJson) {
        }

        @Override
        public void beforeRequestStart() {
        }

        @Override
        public void setCustomerHeader(Bundle bundle) {
        }

        @Override
        public void handleRespSchema(Context context, ColdStartResponse response) {
            if (response == null) {
                return;
            }
            String schema = response.getSchema();
            if (schema != null && !schema.isEmpty()) {
                UGDeepLinkHandler.openSchema(schema);
            }
        }

        @Override
        public void addSettingsCallback(ISettingsUpdateCallback callback) {
            if (callback == null) {
                return;
            }
            // Registering the same callback a second time is ignored. The handle is put in both
            // maps before the native call, so a push that arrives during registration can already
            // find it.
            long handle;
            synchronized (SETTINGS_LOCK) {
                if (SETTINGS_HANDLES.containsKey(callback)) {
                    return;
                }
                handle = SETTINGS_HANDLE_GENERATOR.getAndIncrement();
                SETTINGS_HANDLES.put(callback, handle);
                SETTINGS_CALLBACKS.put(handle, callback);
            }

            try {
                NATIVE_SETTINGS_BRIDGE.registerSettingsUpdateCallback(handle);
            } catch (Throwable t) {
                // If native registration throws, both entries are rolled back so the maps stay
                // paired and the same callback can be added again later.
                synchronized (SETTINGS_LOCK) {
                    SETTINGS_HANDLES.remove(callback);
                    SETTINGS_CALLBACKS.remove(handle);
                }
                Log.e(TAG, "addSettingsCallback native register failed", t);
            }
        }

        @Override
        public void removeSettingsCallback(ISettingsUpdateCallback callback) {
            if (callback == null) {
                return;
            }
            // Both map entries are removed under the lock before the native unregister, so pushes
            // stop finding the callback even if unregistering fails. An unknown callback returns
            // without calling native code.
            Long handle;
            synchronized (SETTINGS_LOCK) {
                handle = SETTINGS_HANDLES.remove(callback);
                if (handle != null) {
                    SETTINGS_CALLBACKS.remove(handle);
                }
            }
            if (handle == null) {
                return;
            }

            try {
                NATIVE_SETTINGS_BRIDGE.unregisterSettingsUpdateCallback(handle);
            } catch (Throwable t) {
                Log.e(TAG, "removeSettingsCallback native unregister failed", t);
            }
        }
    }

    /**
     * Only handleRetrievedSchema acts; durationSinceFirstLaunch returns null and the other
     * callbacks ignore their data.
     */
    private static final class AttributeDependerImpl implements IAttributeDepender {
        // 除 schema 跳转外，这里保持默认空实现。
        @Override
        public void onAppOpenAttribution(Map<String, String> data) {
        }

        @Override
        public void onConversionDataFail(String data) {
        }

        @Override
        public void onConversionDataSuccess(Map<String, Object> data) {
        }

        @Override
        public void onAFUDLDeepLinking(DeepLinkResult result) {
        }

        @Override
        public void onAttributionFailure(String error) {
        }

        @Override
        public Long durationSinceFirstLaunch() {
            return null;
        }

        // 归因模块拿到 schema 后的统一跳转入口。
        @Override
        public void handleRetrievedSchema(String schema, String source, String campaignId, AttributeType type) {
            if (schema == null || schema.isEmpty()) {
                return;
            }
            UGDeepLinkHandler.openSchema(schema);
        }
    }
}
