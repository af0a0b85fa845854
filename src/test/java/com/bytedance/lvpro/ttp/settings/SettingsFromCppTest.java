package com.bytedance.lvpro.ttp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.lvpro.ttp.SettingsHelper;
import com.bytedance.lvpro.ttp.SettingsManagerWrapper;
import com.bytedance.lvpro.ttp.config.SettingsObtainer;
import com.bytedance.lvpro.ttp.config.TTPSdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Settings pushed by the native host reach the listeners registered through the wrapper,
 * and a config recorded as bridge settings is what the config class reads after an update.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsFromCppTest {

    @Test
    public void nativeSettingsReachListenersAndConfigs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostSettingsDepends depends = HostSettingsDepends.INSTANCE;
        // What the start runs.
        SettingsManager.INSTANCE.init(depends.getLog(), depends.getNetwork(), depends.config(app), depends.getReport(), false);

        CountDownLatch got = new CountDownLatch(1);
        AtomicReference<SettingsValues> values = new AtomicReference<>();
        SettingsManagerWrapper.INSTANCE.addSettingsCallBack(settingsData -> {
            values.set(settingsData);
            got.countDown();
        });
        SettingsManager.setSettingsFromCpp("{\"cc_dispatch_sdk_settings\":{\"region_enable\":false}}");
        assertTrue(got.await(10, TimeUnit.SECONDS));
        assertFalse(values.get().getAppSettings().getJSONObject("cc_dispatch_sdk_settings").getBoolean("region_enable"));

        // The null-update branch of the sandbox listener: record, drop the cache, re-read.
        SettingsObtainer.INSTANCE.recordBridgeSettings(new TTPSdkConfig(false, true, true, true, true), TTPSdkConfig.class);
        SettingsObtainer.INSTANCE.clearBridgeSettingsCache();
        TTPSdkConfig.Companion.updateConfig();
        assertFalse(TTPSdkConfig.Companion.regionEnable());
        assertEquals(true, TTPSdkConfig.Companion.dispatchEnable());

        // A pushed config that does not map onto its model is not kept, and the configs after it
        // still arrive; the next start reads the stored configs without failing.
        SettingsManager.setSettingsFromCpp("{\"cc_app_dispatch_config\":{\"domain_symbols\":5},\"cc_sandbox_sdk_config\":{\"native_report_strategy\":7}}");
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline
                && (SettingsHelper.INSTANCE.getSandboxModel() == null || SettingsHelper.INSTANCE.getSandboxModel().getStrategy() != 7)) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(7, SettingsHelper.INSTANCE.getSandboxModel().getStrategy());
        SettingsHelper.INSTANCE.init(app);
    }
}
