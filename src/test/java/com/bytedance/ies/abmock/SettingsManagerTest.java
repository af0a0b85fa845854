/*
 * The single test initialises the configuration manager with a provider and a debug mock that
 * answers only the key rule_name. It registers two items with ConfigContainer and saves one JSON
 * snapshot through SettingsManager, in which each key's value sits under val. Reads then go either
 * by key with a default from the caller, or by a class whose @SettingsKey names the key and whose
 * @Group(isDefault = true) field holds the default. ABManager is expected to read the same stored
 * value.
 */
package com.bytedance.ies.abmock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.ies.abmock.annotations.Group;
import com.bytedance.ies.abmock.datacenter.Provider;
import com.bytedance.ies.abmock.datacenter.mock.IConfigMock;
import com.bytedance.ies.abmock.settings.SettingsKey;
import com.bytedance.keva.KevaBuilder;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A settings snapshot from the server is stored; settings are then read by key or by their
 * settings class, fall back to their defaults when never sent, and a debug mock wins over both.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    /**
     * Target type for the stored rule_engine_config object. Its field names match the keys inside
     * the snapshot's val.
     */
    public static class RuleConfig {
        boolean enable;
        String name = "default";
    }

    @SettingsKey("upload_interval")
    static class UploadInterval {
        @Group(isDefault = true)
        static final int VALUE = 10;
    }

    /**
     * This key never appears in the snapshot, so a class read should return its default, 7.
     */
    @SettingsKey("never_sent")
    static class NeverSent {
        @Group(isDefault = true)
        static final int VALUE = 7;
    }

    @Test
    public void storedSettingsAreReadByKeyAndByClass() {
        KevaBuilder.getInstance().setContext(RuntimeEnvironment.getApplication()); // as the app's start does
        // The mock returns null for every key but rule_name, so other reads fall through to stored
        // values or defaults.
        ConfigurationManager.getInstance().init(RuntimeEnvironment.getApplication(), new Provider() {
            @Override public boolean useLibraConfig() { return true; }
            @Override public boolean isErasePerformanceOptEnable() { return false; }
        }, new IConfigMock() {
            @Override public boolean enable() { return true; }
            @Override public Object get(String key) { return "rule_name".equals(key) ? "from-mock" : null; }
        }, true);
        // Only these two keys are registered; missing_key and rule_name never are.
        ConfigContainer.register(new ConfigItem("rule_engine_config", SaveConfigType.ConfigType.OBJECT, false), false);
        ConfigContainer.register(new ConfigItem("upload_interval", SaveConfigType.ConfigType.INT, false), false);
        AtomicInteger changed = new AtomicInteger();
        SettingsManager settings = SettingsManager.getInstance();
        // Counts change notifications; exactly one is expected for one save.
        settings.registerConfigurationCallbacks(changed::incrementAndGet);

        // Each value is wrapped as {"val": ...}; saveConfigValue must return true for this
        // snapshot.
        assertTrue(settings.saveConfigValue(JsonParser.parseString(
                "{\"rule_engine_config\":{\"val\":{\"enable\":true,\"name\":\"strict\"}},\"upload_interval\":{\"val\":30}}")
                .getAsJsonObject()));
        // Idling runs whatever the save posted to the main looper before the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, changed.get());

        RuleConfig rule = settings.getValueSafely("rule_engine_config", RuleConfig.class, new RuleConfig());
        assertTrue(rule.enable);
        assertEquals("strict", rule.name);
        assertEquals(30, (int) settings.<Integer>getValueSafely("upload_interval", Integer.class, 5));
        // missing_key is neither stored nor mocked, so the caller's default, 5, comes back.
        assertEquals(5, (int) settings.<Integer>getValueSafely("missing_key", Integer.class, 5));
        // rule_name exists only in the mock, and its from-mock answer beats the default "x".
        assertEquals("from-mock", settings.getValueSafely("rule_name", String.class, "x"));

        assertEquals(30, (int) settings.<Integer>getValueSafely(UploadInterval.class));
        assertEquals(7, (int) settings.<Integer>getValueSafely(NeverSent.class));
        assertEquals(30, (int) ABManager.getInstance().<Integer>getValueSafely(UploadInterval.class));
    }
}
