package com.bytedance.pumbaa;

import android.app.Application;
import android.util.Log;

import com.bytedance.privacy.basics.ILogInject;
import com.bytedance.privacy.pumbaa.adapter.PumbaaManager;
import com.bytedance.privacy.pumbaa.adapter.api.PumbaaConfig;
import com.bytedance.privacy.pumbaa.adapter.api.settings.PumbaaSettings;
import com.bytedance.privacy.pumbaa.adapter.api.settings.PumbaaSettingsModel;
import com.bytedance.pumbaa.common.business.AppStatusMonitor;
import com.bytedance.pumbaa.common.business.utils.ProcessUtils;
import com.bytedance.pumbaa.common.business.worker.PumbaaWorkerThread;
import com.bytedance.ies.abmock.ConfigContainer;
import com.bytedance.ies.abmock.ConfigItem;
import com.bytedance.ies.abmock.ConfigurationManager;
import com.bytedance.ies.abmock.SaveConfigType;
import com.bytedance.ies.abmock.SettingsManager;
import com.bytedance.ies.abmock.datacenter.Provider;
import com.bytedance.keva.KevaBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/**
 * The Pumbaa part of the app's start, as the Application runs it: the process monitors, then
 * PumbaaSdkInit.preInit (before TTNet) and PumbaaSdkInit.init (after), with the config that
 * preInit builds.
 */
public final class PumbaaStart {
    private static boolean started;

    /**
     * The host's Pumbaa settings: cross-thread stacks collected, the API inventory on, and the
     * decision engine on with one strategy per job (trigger id and biz of the event, the actions
     * it decides).
     */
    static final String SETTINGS = "{"
            + "\"cross_thread_stack_config\": {\"enable\": true, \"enable_thread_hook\": true, \"enable_thread_pool_hook\": true,"
            + " \"enable_collect_stack\": true, \"stack_sampling_rate\": 1.0},"
            + "\"system_api_monitor_config\": {\"enable\": true, \"period\": 1, \"api_sample\": {\"default\": 1.0}, \"stack_sample\": {\"default\": 1.0}},"
            + "\"decision_engine_config\": {\"enable\": true, \"pns_decision_allow_strategy_list\": [\"report_clip\", \"fuse_contacts\"], \"strategy_config\": " + JSONObject.quote("{\"version\": 1, \"strategies\": ["
            + "{\"id\": \"s1\", \"name\": \"report_clip\", \"trigger\": \"clip_read\", \"biz\": \"Pipeline\",\"sample_rate\": 1.0,"
            + " \"actions\": [{\"id\": \"a1\", \"name\": \"report\", \"params\": {}}]},"
            + "{\"id\": \"s2\", \"name\": \"fuse_contacts\", \"trigger\": \"2945\", \"biz\": \"Apicalling\",\"sample_rate\": 1.0,"
            + " \"actions\": [{\"id\": \"a2\", \"name\": \"fuse\", \"params\": {}}]}]}") + "}}";

    private PumbaaStart() {
    }

    public static synchronized void start(Application app) throws Exception {
        if (started) {
            return;
        }
        started = true;
        // The settings store, as the start's settings init opens it before Pumbaa, with the
        // settings and experiments of an earlier launch: event pipeline on, contact-API control on.
        KevaBuilder.getInstance().setContext(app);
        ConfigurationManager.getInstance().init(app, new Provider() {
            @Override public boolean useLibraConfig() { return true; }
            @Override public boolean isErasePerformanceOptEnable() { return false; }
        }, null, false);
        ConfigContainer.register(new ConfigItem("pumbaa_event_android", SaveConfigType.ConfigType.OBJECT, false), false);
        ConfigContainer.register(new ConfigItem("api_calling_switch_config", SaveConfigType.ConfigType.OBJECT, false), false);
        SettingsManager.getInstance().saveConfigValue(JsonParser.parseString(
                "{\"pumbaa_event_android\": {\"val\": {\"enable_pipeline\": true}},"
                        + " \"api_calling_switch_config\": {\"val\": {\"contact_control_enable\": true}}}").getAsJsonObject());
        AppStatusMonitor.initialize(app, PumbaaWorkerThread.getExecutor());
        ProcessUtils.INSTANCE.init(app);
        PumbaaSettings settings = new Gson().fromJson(SETTINGS, PumbaaSettings.class);
        PumbaaConfig config = new PumbaaConfig.Builder()
                .setAppId(1180)
                .setLogInject(new ILogInject() {
                    public void d(String tag, String msg) { Log.d(tag, msg); }
                    public void i(String tag, String msg) { Log.i(tag, msg); }
                    public void e(String tag, String msg) { Log.e(tag, msg); }
                    public void e(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
                })
                .setChannel("test")
                .setApplication(app)
                .setOutBuild(false)
                .setAppVersion("1.0.0")
                .setAppVersionCode(100L)
                .setDeviceId(() -> "device-1")
                .setIsFirstLaunch(false)
                .setIsUserConsent(() -> false)
                .setIsUserLogin(() -> false)
                .setPumbaaSettingsModel(new PumbaaSettingsModel(() -> settings))
                .setUserIdGetter(() -> "user-1")
                .build();
        PumbaaManager.INSTANCE.preInitBeforeTTNet(config);
        PumbaaManager.INSTANCE.initPumbaa();
    }
}
