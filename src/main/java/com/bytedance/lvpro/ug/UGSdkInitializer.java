/*
 * Runs a two-step startup for the UG SDK and attribution. init registers the app lifecycle, builds
 * the SDK config from new handler objects, initializes the SDK, prepares attribution early with a
 * normalized scheme and registers launch logging. startAttributeAbility later marks privacy as
 * accepted and starts attribution. init must run first, because AttributeAbilityBridge skips
 * starting when its early init has not succeeded. A volatile flag turns repeated init calls into
 * no-ops.
 */
package com.bytedance.lvpro.ug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bytedance.lv.ug.base.AppContext;
import com.bytedance.lv.ug.base.UGSdkImpl;
import com.bytedance.lv.ug.base.UGSdkInitConfig;
import com.bytedance.lvpro.ug.attribute.AttributeAbilityBridge;
import com.bytedance.lvpro.ug.launch.LaunchLogLifecycleModule;
import com.bytedance.lvpro.ug.providers.UGEventHandler;
import com.bytedance.lvpro.ug.providers.UGImageDownloadHandler;
import com.bytedance.lvpro.ug.providers.UGLogHandler;
import com.bytedance.lvpro.ug.providers.UGMonitorHandler;
import com.bytedance.lvpro.ug.providers.UGNetworkHandler;
import com.bytedance.lvpro.ug.providers.UGOpenSchemaHandler;
import com.bytedance.lvpro.ug.providers.UGPrivacyContractHandler;
import com.bytedance.lvpro.ug.providers.UGPrivacyManager;
import com.bytedance.lvpro.ug.providers.UGStorageProvider;
import com.bytedance.lvpro.ug.providers.UGToastHandler;

/**
 * UG / 归因相关的初始化入口。
 *
 * <p>按业务拆分的“早初始化 / 隐私同意后启动”逻辑统一收口在这里，供外部统一调用。
 *
 * 调用分两步：
 * <ol>
 *   <li>{@link #init} — SDK 与端能力早初始化；</li>
 *   <li>{@link #startAttributeAbility} — 用户同意隐私后调用，启动 UG / 归因能力。</li>
 * </ol>
 */
public class UGSdkInitializer {
    private static final String TAG = "UGSdkInitializer";

    /**
     * Set only after every init step returns, so an exception partway through leaves it false and
     * a later call runs all the steps again.
     */
    private static volatile boolean sInitialized = false;

    private UGSdkInitializer() {}

    /** UG SDK 早初始化，重复调用时直接跳过。 */
    public static void init(
            Context applicationContext,
            Activity activity,
            String aid,
            String appKey,
            String version,
            String updateVersionCode,
            int channel,
            int appId,
            String serverAddress,
            String deviceId,
            boolean enableScene,
            String dynamicScheme
    ) {
        if (sInitialized) {
            Log.d(TAG, "UGSdk already initialized, skip.");
            return;
        }

        Context appCtx = applicationContext.getApplicationContext();
        // This cast assumes the application context is an Application; otherwise a
        // ClassCastException propagates to the caller before anything is registered.
        Application app = (Application) appCtx;
        UGSdkImpl.INSTANCE.registerAppLifecycle(app);

        UGSdkInitConfig config = buildInitConfig(app, aid);
        UGSdkImpl.INSTANCE.init(config);

        // initEarly catches its own failures, so a failure there does not stop launch logging from
        // being registered or the flag from being set.
        AttributeAbilityBridge.initEarly(appCtx, normalizeScheme(dynamicScheme));

        LaunchLogLifecycleModule.register(app, activity, enableScene);

        sInitialized = true;
        Log.i(TAG, "UGSdk initialized successfully.");
    }

    /** 用户同意隐私后启动归因能力（AppsFlyer 等）。 */
    public static void startAttributeAbility(
            Activity activity,
            Context applicationContext
    ) {
        // Privacy is marked accepted before starting, so the mark is recorded even when the bridge
        // skips start because initEarly never completed.
        UGPrivacyManager.markAccepted();
        AttributeAbilityBridge.startAfterPrivacyAccepted(activity, applicationContext);
    }

    // ==================== 私有方法 ====================

    private static String normalizeScheme(String dynamicScheme) {
        if (dynamicScheme.endsWith("://")) {
            return dynamicScheme;
        }
        return dynamicScheme + "://";
    }

    /**
     * Only aid and the application come from init's arguments; each handler is a fresh instance
     * and debug mode is off.
     */
    private static UGSdkInitConfig buildInitConfig(Application app, String aid) {
        return new UGSdkInitConfig.Builder()
                .isDebug(false)
                .setAppId(aid)
                .setAppContext(new AppContext(app))
                .setEventHandle(new UGEventHandler())
                .setLog(new UGLogHandler())
                .setMonitorHandler(new UGMonitorHandler())
                .setImageDownloadHandler(new UGImageDownloadHandler())
                .setStorageProvider(new UGStorageProvider(app))
                .setPrivacyContractHandler(new UGPrivacyContractHandler())
                .setOpenSchemaHandler(new UGOpenSchemaHandler())
                .setToastHandler(new UGToastHandler())
                .setNetWorkHandler(new UGNetworkHandler())
                .build();
    }
}
