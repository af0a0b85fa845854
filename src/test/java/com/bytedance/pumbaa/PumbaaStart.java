package com.bytedance.pumbaa;

import android.app.Application;

import com.bytedance.privacy.pumbaa.adapter.PumbaaManager;
import com.bytedance.lvpro.LVApplication;
import com.bytedance.lvpro.ttp.pumbaa.CapCutPumbaaConfig;
import com.bytedance.lvpro.ttp.settings.SettingsManager;

import org.json.JSONObject;

/**
 * What an earlier launch left for the app's start (which runs Pumbaa's preInit and init itself):
 * the host's Pumbaa settings in the settings store that PumbaaSdkInit reads; then the experiments
 * that the host pushes to the started app.
 */
public final class PumbaaStart {
    private static boolean started;

    /**
     * The host's Pumbaa settings: cross-thread stacks collected, the API inventory on, and the
     * decision engine on with one strategy per job (trigger id and biz of the event, the actions
     * it decides; an empty biz matches every biz).
     */
    static final String SETTINGS = "{"
            + "\"cross_thread_stack_config\": {\"enable\": true, \"enable_thread_hook\": true, \"enable_thread_pool_hook\": true,"
            + " \"enable_collect_stack\": true, \"stack_sampling_rate\": 1.0},"
            + "\"system_api_monitor_config\": {\"enable\": true, \"period\": 1, \"api_sample\": {\"default\": 1.0}, \"stack_sample\": {\"default\": 1.0}},"
            + "\"decision_engine_config\": {\"enable\": true, \"pns_decision_allow_strategy_list\": [\"report_clip\", \"fuse_contacts\", \"aggregate_reads\"], \"strategy_config\": " + JSONObject.quote("{\"version\": 1, \"strategies\": ["
            + "{\"id\": \"s1\", \"name\": \"report_clip\", \"trigger\": \"clip_read\", \"biz\": \"Pipeline\",\"sample_rate\": 1.0,"
            + " \"actions\": [{\"id\": \"a1\", \"name\": \"report\", \"params\": {}}]},"
            + "{\"id\": \"s2\", \"name\": \"fuse_contacts\", \"trigger\": \"2945\", \"biz\": \"Apicalling\",\"sample_rate\": 1.0,"
            + " \"actions\": [{\"id\": \"a2\", \"name\": \"fuse\", \"params\": {}}]},"
            + "{\"id\": \"s3\", \"name\": \"aggregate_reads\", \"trigger\": \"agg_read\", \"biz\": \"\",\"sample_rate\": 1.0,"
            + " \"actions\": [{\"id\": \"a3\", \"name\": \"aggregated_report\", \"params\": {\"aggregated_key\": \"trigger_id\", \"override_timeout\": 300}}]}]}") + "}}";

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
            super.onCreate();
            start(this);
        }
    }

    /**
     * The experiments the host pushes with the app's settings: event pipeline on, contact-API
     * control on, every hybrid monitor sampled in.
     */
    public static synchronized void start(Application app) {
        if (started) {
            return;
        }
        started = true;
        SettingsManager.setSettingsFromCpp("{\"pumbaa_event_android\": {\"val\": {\"enable_pipeline\": true}},"
                + " \"api_calling_switch_config\": {\"val\": {\"contact_control_enable\": true}},"
                + " \"pns_hybrid_monitor_sample\": {\"val\": {\"webview\": 1.0, \"jsb\": 1.0, \"jsinjection\": 1.0}}}");
    }
}
