package com.bytedance.news.common.settings.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Bookkeeping of the settings runtime, kept on the device: per settings interface (its storage key
 * name) the code version of its generated implementation, the token of the data it last took and
 * whether its one-file migration ran; per settings id the time of the last update.
 */
public class MetaInfo {

    private static final String SP_NAME = "__settings_meta.sp";
    private static final String KEY_VERSION = "settings_version_";
    private static final String KEY_UPDATE_TOKEN = "key_update_token_";
    private static final String KEY_ONE_SP_MIGRATE = "one_sp_migrate_done_";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time_";

    private static volatile MetaInfo sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private MetaInfo(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static MetaInfo getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MetaInfo.class) {
                if (sInstance == null) {
                    sInstance = new MetaInfo(context);
                }
            }
        }
        return sInstance;
    }

    /** 0 until a version was set. */
    public int getSettingsVersion(String key) {
        return mPrefs.getInt(KEY_VERSION + key, 0);
    }

    public void setSettingsVersion(String key, int version) {
        mPrefs.edit().putInt(KEY_VERSION + key, version).apply();
    }

    /**
     * Whether the locally saved data of the settings id is newer than what the storage of key last
     * took (their tokens differ). False while nothing is saved.
     */
    public boolean needUpdate(String key, String settingsId) {
        String latest = LocalCache.getInstance(mContext).getLocalToken(settingsId);
        if (TextUtils.isEmpty(latest)) {
            return false;
        }
        return !latest.equals(mPrefs.getString(KEY_UPDATE_TOKEN + key, null));
    }

    public void setStorageKeyUpdateToken(String key, String token) {
        mPrefs.edit().putString(KEY_UPDATE_TOKEN + key, token).apply();
    }

    public boolean isOneSpMigrateDone(String key) {
        return mPrefs.getBoolean(KEY_ONE_SP_MIGRATE + key, false);
    }

    public void setOneSpMigrateDone(String key) {
        mPrefs.edit().putBoolean(KEY_ONE_SP_MIGRATE + key, true).apply();
    }

    /** 0 until an update of the settings id succeeded. */
    public long getLastUpdateTime(String settingsId) {
        return mPrefs.getLong(KEY_LAST_UPDATE_TIME + settingsId, 0L);
    }

    public void setLastUpdateTime(String settingsId, long time) {
        mPrefs.edit().putLong(KEY_LAST_UPDATE_TIME + settingsId, time).apply();
    }
}
