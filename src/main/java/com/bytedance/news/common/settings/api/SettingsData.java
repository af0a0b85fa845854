package com.bytedance.news.common.settings.api;

import org.json.JSONObject;

/**
 * One set of settings: the app settings (read by the settings interfaces), the user settings, the
 * token of the update they came with and whether they came from the server (not the local cache).
 */
public class SettingsData {
    private final JSONObject appSettings;
    private final JSONObject userSettings;
    private final String token;
    private final boolean fromServer;

    /** The data a {@link RequestService} builds from the server's answer; the runtime gives it a token. */
    public SettingsData(JSONObject appSettings, JSONObject userSettings) {
        this(appSettings, userSettings, null, true);
    }

    public SettingsData(JSONObject appSettings, JSONObject userSettings, String token, boolean fromServer) {
        this.appSettings = appSettings;
        this.userSettings = userSettings;
        this.token = token;
        this.fromServer = fromServer;
    }

    public JSONObject getAppSettings() {
        return appSettings;
    }

    public JSONObject getUserSettings() {
        return userSettings;
    }

    public String getToken() {
        return token;
    }

    public boolean isFromServer() {
        return fromServer;
    }
}
