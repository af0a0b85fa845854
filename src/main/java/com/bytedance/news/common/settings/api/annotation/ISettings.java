package com.bytedance.news.common.settings.api.annotation;

import com.bytedance.news.common.settings.api.SettingsData;

/**
 * The super-interface of a settings interface whose values come from the server. Its generated
 * implementation takes each update; a null update asks it to load the local data if it is stale.
 */
public interface ISettings {

    void updateSettings(SettingsData data);
}
