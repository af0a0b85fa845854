package com.bytedance.news.common.settings;

import com.bytedance.news.common.settings.api.SettingsData;

/**
 * Told about each settings update that came from the server.
 */
public interface SettingsUpdateListener {

    void onSettingsUpdate(SettingsData data);
}
