package com.bytedance.news.common.settings.api.exposed;

import android.content.Context;
import android.os.SystemClock;

import com.bytedance.news.common.settings.internal.LocalCache;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps which settings keys were read (exposed) in this process. A key whose first read came
 * before the app's settings data was there (none saved on the device yet) can only have given its
 * default value: it is to be reported, once.
 */
public class ExposedManager {

    private static final long sStartTime = SystemClock.elapsedRealtime();
    private static final Set<String> sPendingReports = ConcurrentHashMap.newKeySet();
    private static volatile ExposedManager sInstance;

    private final Context mContext;
    private final Set<String> mExposedKeys = ConcurrentHashMap.newKeySet();

    private ExposedManager(Context context) {
        mContext = context;
    }

    public static ExposedManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ExposedManager.class) {
                if (sInstance == null) {
                    sInstance = new ExposedManager(context);
                }
            }
        }
        return sInstance;
    }

    public void markExposed(String key) {
        if (mExposedKeys.add(key) && LocalCache.getInstance(mContext).getLocalToken("") == null) {
            sPendingReports.add(key);
        }
    }

    /** True once for a key first read before the app's settings data was there. */
    public static boolean needsReporting(String key) {
        return sPendingReports.remove(key);
    }

    /** Milliseconds since the first settings interface of this process was built. */
    public static long getSettingsUsingTime() {
        return SystemClock.elapsedRealtime() - sStartTime;
    }

    /**
     * False: this runtime keeps the app settings of each storage key in a SharedPreferences file of
     * its own.
     */
    public static boolean isUseOneSpForAppSettingsStatic() {
        return false;
    }
}
