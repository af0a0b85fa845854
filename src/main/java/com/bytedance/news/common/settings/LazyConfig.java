package com.bytedance.news.common.settings;

/**
 * Builds the {@link SettingsConfig} when the settings runtime first needs it.
 */
public interface LazyConfig {

    SettingsConfig create();
}
