package com.bytedance.news.common.settings.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bytedance.news.common.settings.api.SettingsData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last settings data of each settings id (the default one is ""), kept on the device so that
 * settings interfaces obtained later, or in a later run, can load it.
 */
public class LocalCache {

    private static final String TAG = "SettingsLocalCache";
    private static final String SP_NAME = "__local_settings_data.sp";
    private static final String KEY_APP_SETTINGS = "app_settings_";
    private static final String KEY_USER_SETTINGS = "user_settings_";
    private static final String KEY_TOKEN = "token_";

    private static volatile LocalCache sInstance;

    private final SharedPreferences mPrefs;

    private LocalCache(Context context) {
        mPrefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static LocalCache getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LocalCache.class) {
                if (sInstance == null) {
                    sInstance = new LocalCache(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The saved data of the id, marked as not from the server, or null if none was saved (or it
     * can't be read).
     */
    public SettingsData getLocalSettingsData(String settingsId) {
        String app = mPrefs.getString(KEY_APP_SETTINGS + settingsId, null);
        if (app == null) {
            return null;
        }
        try {
            String user = mPrefs.getString(KEY_USER_SETTINGS + settingsId, null);
            return new SettingsData(new JSONObject(app), user == null ? null : new JSONObject(user),
                    mPrefs.getString(KEY_TOKEN + settingsId, null), false);
        } catch (JSONException e) {
            Log.e(TAG, "local settings data of '" + settingsId + "' unreadable", e);
            return null;
        }
    }

    /** The token of the saved data of the id, or null if none was saved. */
    public String getLocalToken(String settingsId) {
        return mPrefs.getString(KEY_TOKEN + settingsId, null);
    }

    public void saveLocalSettingsData(String settingsId, SettingsData data) {
        JSONObject user = data.getUserSettings();
        mPrefs.edit()
                .putString(KEY_APP_SETTINGS + settingsId, String.valueOf(data.getAppSettings()))
                .putString(KEY_USER_SETTINGS + settingsId, user == null ? null : user.toString())
                .putString(KEY_TOKEN + settingsId, data.getToken())
                .commit();
    }
}
