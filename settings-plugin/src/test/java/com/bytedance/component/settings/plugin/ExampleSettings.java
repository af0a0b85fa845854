package com.bytedance.component.settings.plugin;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;

/** A settings interface as an app declares it; the example feeds its compiled class to the plug-in. */
@Settings(storageKey = "example_settings")
public interface ExampleSettings extends ISettings {
    @AppSettingGetter(key = "enable_feature", desc = "turns the feature on", owner = "example")
    boolean isFeatureEnabled();

    @AppSettingGetter(key = "feature_limit")
    int featureLimit();
}
