/*
 * Keeps one instance per settings id in a static map, created on the first obtainManager call.
 * updateSettings throttles on the last successful update time stored in MetaInfo and on an atomic
 * flag. It then runs request on a single daemon thread shared by every id, so fetches for
 * different ids run one after another. A successful fetch is saved under the instance lock,
 * time-stamped and delivered to the listeners. updateAppSettings merges keys into the cached app
 * settings under the same lock, and each save of the default id is also passed to
 * SettingsManager.dispatch.
 */
package com.bytedance.news.common.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.news.common.settings.api.Response;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.news.common.settings.internal.MetaInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The settings of one settings id: fetched through the config's request service on the settings
 * update thread, saved locally under the id (each update with a new token) and told to the
 * listeners of the id. The app's own settings are the id "" (see {@link SettingsManager}).
 */
public class IndividualManager {

    private static final String TAG = "IndividualManager";
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long UPDATE_INTERVAL_MS = 60 * 60 * 1000L;

    private static final ConcurrentHashMap<String, IndividualManager> sManagers = new ConcurrentHashMap<>();
    /**
     * One thread for all ids, so queued fetches run strictly in order; the thread is marked
     * daemon.
     */
    private static final ExecutorService sUpdateExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "settings-update");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile Handler sMainHandler;

    private final String mSettingsId;
    /**
     * Used as a concurrent set: the key is the listener and the value says whether it is called on
     * the main thread. Registering the same listener again only replaces that flag.
     */
    private final ConcurrentHashMap<SettingsUpdateListener, Boolean> mListeners = new ConcurrentHashMap<>();
    private final AtomicBoolean mUpdating = new AtomicBoolean();

    private IndividualManager(String settingsId) {
        mSettingsId = settingsId;
    }

    public static IndividualManager obtainManager(String settingsId) {
        return sManagers.computeIfAbsent(settingsId, IndividualManager::new);
    }

    /** The listener is told on the main thread if mainThread, else on the update thread. */
    public void registerListener(SettingsUpdateListener listener, boolean mainThread) {
        mListeners.put(listener, mainThread);
    }

    /** The listener is no longer told of updates. */
    public void unregisterListener(SettingsUpdateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Fetches in the background; unless immediately, only when the last successful update is an
     * hour old. One fetch at a time: a call while one runs is dropped.
     */
    public void updateSettings(boolean immediately) {
        SettingsConfig config = SettingsManager.getConfig();
        // Example: last success at time T and now T + 30 minutes gives 1,800,000 < 3,600,000, so
        // the call returns; at T + 61 minutes the fetch goes ahead.
        if (!immediately && System.currentTimeMillis()
                - MetaInfo.getInstance(config.getContext()).getLastUpdateTime(mSettingsId) < UPDATE_INTERVAL_MS) {
            return;
        }
        // compareAndSet lets exactly one caller through while a fetch is pending. The flag is
        // cleared in finally, so a failed or throwing request still allows the next call.
        if (!mUpdating.compareAndSet(false, true)) {
            return;
        }
        sUpdateExecutor.execute(() -> {
            try {
                request(config);
            } catch (Throwable t) {
                Log.e(TAG, "settings request of '" + mSettingsId + "' failed", t);
            } finally {
                mUpdating.set(false);
            }
        });
    }

    private void request(SettingsConfig config) {
        // The request service takes no settings id, so every id asks the same service.
        Response response = config.getRequestService().request();
        if (response == null || !response.success || response.settingsData == null) {
            Log.w(TAG, "settings request of '" + mSettingsId + "' gave no settings");
            return;
        }
        // Each saved copy gets a fresh random token; this path passes true as the last argument,
        // while updateAppSettings passes false.
        SettingsData data = new SettingsData(response.settingsData.getAppSettings(),
                response.settingsData.getUserSettings(), UUID.randomUUID().toString(), true);
        Context context = config.getContext();
        // Saving under the instance lock keeps this save from interleaving with the
        // read-merge-save in updateAppSettings for the same id.
        synchronized (this) {
            save(context, data);
        }
        // The time is recorded only after a save, so an empty or failed response leaves the hourly
        // throttle open for the next call.
        MetaInfo.getInstance(context).setLastUpdateTime(mSettingsId, System.currentTimeMillis());
        for (Map.Entry<SettingsUpdateListener, Boolean> entry : mListeners.entrySet()) {
            SettingsUpdateListener listener = entry.getKey();
            // Main-thread listeners get a posted call that runs later; the others run here on the
            // update thread before the next listener is reached.
            if (entry.getValue()) {
                mainHandler().post(() -> listener.onSettingsUpdate(data));
            } else {
                listener.onSettingsUpdate(data);
            }
        }
    }

    void updateAppSettings(JSONObject appSettings) {
        Context context = GlobalConfig.getContext();
        synchronized (this) {
            SettingsData local = LocalCache.getInstance(context).getLocalSettingsData(mSettingsId);
            // Starts from the cached app settings, or from an empty object when none are cached.
            // Keys present in appSettings replace cached values, and the other keys stay.
            JSONObject merged = local != null && local.getAppSettings() != null ? local.getAppSettings() : new JSONObject();
            try {
                for (Iterator<String> keys = appSettings.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, appSettings.opt(key));
                }
            } catch (JSONException e) {
                // JSONObject.put rejects values such as non-finite numbers; in that case nothing
                // is saved and the cache is left as it was.
                Log.e(TAG, "app settings not taken", e);
                return;
            }
            // User settings are carried over from the cache unchanged, or null when nothing was
            // cached.
            save(context, new SettingsData(merged, local == null ? null : local.getUserSettings(),
                    UUID.randomUUID().toString(), false));
        }
    }

    private void save(Context context, SettingsData data) {
        LocalCache.getInstance(context).saveLocalSettingsData(mSettingsId, data);
        // Only the default id feeds SettingsManager.dispatch, so the app-wide settings follow
        // every save of that id, whether fetched or merged.
        if (SettingsManager.DEFAULT_SETTINGS_ID.equals(mSettingsId)) {
            SettingsManager.dispatch(data);
        }
    }

    private static Handler mainHandler() {
        // Created lazily without a lock: two threads may each create one, but both Handlers are
        // bound to the main looper, so either posts correctly.
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
