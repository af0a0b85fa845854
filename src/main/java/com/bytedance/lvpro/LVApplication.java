package com.bytedance.lvpro;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.helios.apimonitor.permission.PermissionPopSwitchSettings;
import com.bytedance.helios.network.compare.experiment.NewArchCompareExperiment;
import com.bytedance.ies.abmock.ConfigContainer;
import com.bytedance.ies.abmock.ConfigurationManager;
import com.bytedance.ies.abmock.datacenter.Provider;
import com.bytedance.lvpro.device_register.InitDeviceRegisterHelper;
import com.bytedance.lvpro.network.InitTTNetHelper;
import com.bytedance.lvpro.npth.NpthManager;
import com.bytedance.lvpro.ttp.AppContext;
import com.bytedance.lvpro.ttp.DispatchSdkInit;
import com.bytedance.lvpro.ttp.NpthConfigManager;
import com.bytedance.lvpro.ttp.RegionSdkInit;
import com.bytedance.lvpro.ttp.SandboxSdkInit;
import com.bytedance.lvpro.ttp.SettingsHelper;
import com.bytedance.lvpro.ttp.infrastructure.base.ModuleCommon;
import com.bytedance.lvpro.ttp.pumbaa.PumbaaSdkInit;
import com.bytedance.lvpro.ttp.settings.HostSettingsDepends;
import com.bytedance.lvpro.ttp.settings.SettingsConfigProviderImpl;
import com.bytedance.lvpro.ttp.settings.SettingsManager;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.privacy.debug.ComplianceDebugConfig;
import com.bytedance.privacy.debug.ComplianceDebugTool;
import com.jalnemex.debug.APPInfo;
import com.bytedance.privacy.dispatch.DispatchManager;
import com.bytedance.privacy.region.RegionManager;
import com.bytedance.privacy.sandbox.SandboxManager;
import com.bytedance.privacy.webview.intercept.WebInterceptManager;
import com.bytedance.pumbaa.common.business.AppStatusMonitor;
import com.bytedance.pumbaa.common.business.utils.ProcessUtils;
import com.bytedance.pumbaa.common.business.worker.PumbaaWorkerThread;
import com.bytedance.pumbaa.core.event.config.PumbaaEventConfig;
import com.bytedance.pumbaa.hybrid.monitor.impl.PnsHybridMonitorSampleSettings;
import com.bytedance.pumbaa.inventory.ApiCallingSettings;
import com.bytedance.pumbaa.settings.impl.PumbaaSandboxSettings;
import com.bytedance.pumbaa.settings.impl.RuleEngineSettings;
import com.bytedance.pumbaa.settings.impl.StrategyFromMscSettings;
import com.bytedance.pumbaa.settings.impl.StrategySettings;
import com.evnoza.BXRepoCenter;
import com.evnoza.runtime.ByteBenchContext;
import com.jalnemex.debug.ResumedActivityTracker;

import java.io.IOException;

/**
 * The app's start: runs the initialisers of the privacy and security layer in the order that
 * their code gives (attachBaseContext first, then onCreate).
 */
public class LVApplication extends Application {

    /** The layer's SDKs are process-wide: their start runs once per process. */
    private static boolean started;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Before any SDK init or getter (the SDKs' own order).
        RegionManager.INSTANCE.preInitInAttachBaseContext(this);
        DispatchManager.INSTANCE.preInitInAttachBaseContext(this);
        SandboxManager.INSTANCE.preInitInAttachBaseContext(this);
        WebInterceptManager.INSTANCE.preInitInAttachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Main process only: in :upload, UploadActivity sets its WebView data suffix before any
        // WebView starts there, which the start's WebView hook would do first.
        if (started || !ProcessUtils.INSTANCE.isMainProcess(this)) {
            return;
        }
        started = true;
        AppContext app = AppContext.INSTANCE;
        // The SDK configs read the app's version from here.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            app.setVersion(info.versionName);
            app.setVersionCode(info.versionCode);
            app.setUpdateVersionCode(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("LVApplication", "package info", e);
        }
        ModuleCommon.INSTANCE.init(this, app.getAppName());
        app.setContext(this);
        BXRepoCenter.init(this);
        ByteBenchContext.getInstance().setContext(this);

        // Settings: the settings runtime, the host's settings facade, A/B config, cached models.
        GlobalConfig.init(this);
        com.bytedance.news.common.settings.SettingsManager.init(() -> new SettingsConfigProviderImpl().getConfig());
        HostSettingsDepends settings = HostSettingsDepends.INSTANCE;
        SettingsManager.INSTANCE.init(settings.getLog(), settings.getNetwork(), settings.config(this), settings.getReport(), false);
        ConfigurationManager.getInstance().init(this, new Provider() {
            @Override
            public boolean useLibraConfig() {
                return true;
            }

            @Override
            public boolean isErasePerformanceOptEnable() {
                return false;
            }
        }, null, false);
        // The settings and experiment classes the app declares, so that received values are kept.
        ConfigContainer.register(PumbaaEventConfig.class, ApiCallingSettings.class, PnsHybridMonitorSampleSettings.class,
                StrategySettings.class, StrategyFromMscSettings.class, RuleEngineSettings.class, PumbaaSandboxSettings.class,
                PermissionPopSwitchSettings.class, NewArchCompareExperiment.class);
        SettingsHelper.INSTANCE.init(this);

        // Registered before AppLog starts so that its id callbacks reach it.
        InitDeviceRegisterHelper.initDeviceRegister(this, String.valueOf(app.getAid()), app.getChannel(), app.getAppName());
        NpthManager.init(this, this, String.valueOf(app.getAid()), app.getChannel(), app.getAppName(),
                String.valueOf(app.getVersionCode()), String.valueOf(app.getUpdateVersionCode()));

        // Before the sandbox SDKs start: the sandbox debug layer reads this config once, on first use.
        if (!app.isOutBuild()) {
            // Does what the debug build's onResume hook does for the sandbox alerts.
            registerActivityLifecycleCallbacks(new ResumedActivityTracker());
            ComplianceDebugTool.INSTANCE.init(this, new ComplianceDebugConfig(app::getDeviceId,
                    () -> new APPInfo(app.getVersion(), app.getAppName(), String.valueOf(app.getAid()), app.getChannel(), false), null));
        }

        RegionSdkInit.INSTANCE.init(this);
        DispatchSdkInit.INSTANCE.init(this);
        SandboxSdkInit.INSTANCE.init();

        // Pumbaa's pre-init must run before TTNet is initialised, its init after.
        AppStatusMonitor.initialize(this, PumbaaWorkerThread.getExecutor());
        try {
            ProcessUtils.INSTANCE.init(this);
        } catch (IOException e) {
            Log.w("LVApplication", "process status", e);
        }
        PumbaaSdkInit.INSTANCE.preInit(this);
        InitTTNetHelper.initTTNet(this, this);
        NpthConfigManager.INSTANCE.onTTNetInitFinish();
        PumbaaSdkInit.INSTANCE.init();
    }
}
