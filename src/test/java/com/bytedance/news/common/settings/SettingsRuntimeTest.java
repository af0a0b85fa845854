package com.bytedance.news.common.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bytedance.lvpro.ttp.config.SandboxNetworkSettings;
import com.bytedance.lvpro.ttp.config.TTPSdkConfigSettings;
import com.bytedance.news.common.settings.api.SettingsData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's settings interfaces over the settings runtime the start configured (its request
 * service serves the bundled settings.json): app settings from the host replace single keys; a
 * server answer reaches the interfaces obtained before it and the listeners, and replaces only
 * the keys it carries.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRuntimeTest {

    @Test
    public void serverSettingsReachSettingsInterfacesAndListeners() throws Exception {
        SandboxNetworkSettings network = SettingsManager.obtain(SandboxNetworkSettings.class);
        TTPSdkConfigSettings sdk = SettingsManager.obtain(TTPSdkConfigSettings.class);
        SettingsManager.updateAppSetting(new JSONObject("{\"cc_sandbox_network\": {\"sandbox_network_enable\": false},"
                + " \"cc_dispatch_sdk_settings\": {\"sandbox_enable\": false}}"));
        assertFalse(network.getConfig().getEnable());
        assertFalse(sdk.getConfig().getSandboxEnable());

        BlockingQueue<SettingsData> told = new LinkedBlockingQueue<>();
        SettingsManager.registerListener(told::add, false);
        SettingsManager.updateSettings(true);
        assertTrue(told.poll(10, TimeUnit.SECONDS).isFromServer());
        // settings.json carries cc_dispatch_sdk_settings only.
        assertTrue(sdk.getConfig().getSandboxEnable());
        assertFalse(network.getConfig().getEnable());
        assertSame(network, SettingsManager.obtain(SandboxNetworkSettings.class));
    }
}
