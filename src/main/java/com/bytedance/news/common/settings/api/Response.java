package com.bytedance.news.common.settings.api;

/**
 * What a {@link RequestService} got back: only a successful response with data is applied.
 */
public class Response {
    public boolean success;
    /** When the server produced the settings (ms); 0 means unknown. */
    public long settingsTime;
    public SettingsData settingsData;
    public String ctxInfos;
}
