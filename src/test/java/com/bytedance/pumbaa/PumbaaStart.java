package com.bytedance.pumbaa;

import android.app.Application;

import com.bytedance.privacy.pumbaa.adapter.PumbaaManager;
import com.bytedance.ies.abmock.ConfigContainer;
import com.bytedance.ies.abmock.ConfigItem;
import com.bytedance.ies.abmock.ConfigurationManager;
import com.bytedance.ies.abmock.SaveConfigType;
import com.bytedance.ies.abmock.SettingsManager;
import com.bytedance.ies.abmock.datacenter.Provider;
import com.bytedance.keva.KevaBuilder;
import com.bytedance.lvpro.LVApplication;
import com.bytedance.lvpro.ttp.pumbaa.CapCutPumbaaConfig;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/**
 * What an earlier launch left for the app's start (which runs Pumbaa's preInit and init itself):
 * the host's Pumbaa settings in the settings store that PumbaaSdkInit reads, and the experiments.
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

    /** The app started after an earlier launch stored the settings: its start runs Pumbaa with them. */
    public static class App extends LVApplication {
        /** Set when Pumbaa tells the observers the host registered before the start of its init. */
        public static volatile boolean initNotified;

        @Override
        public void onCreate() {
            PumbaaManager.INSTANCE.addInitObserver(() -> initNotified = true);
            getSharedPreferences("settings_obtain", MODE_PRIVATE).edit()
                    .putString(CapCutPumbaaConfig.class.getName(), "{\"config\": " + SETTINGS + "}").commit();
            start(this);
            super.onCreate();
        }
    }

    /** The stored experiments: event pipeline on, contact-API control on. */
    public static synchronized void start(Application app) {
        if (started) {
            return;
        }
        started = true;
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
    }
}
