package com.bytedance.news.common.settings;

import android.content.Context;
import android.util.Log;

import com.bytedance.news.common.settings.api.SharedPreferencesService;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.InstanceCache;
import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.SharedPreferencesStorage;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings runtime of the app's own settings (settings id ""). A settings interface (annotated
 * with {@link Settings}) is served by its generated {@code <Name>$$Impl}, one per process, over
 * the storage of its storage key; updates fetched from the server are saved locally and handed to
 * every settings interface obtained so far, then to the listeners.
 */
public class SettingsManager {

    private static final String TAG = "SettingsManager";
    private static final String IMPL_SUFFIX = "$$Impl";
    static final String DEFAULT_SETTINGS_ID = "";

    private static volatile LazyConfig sLazyConfig;
    private static volatile SettingsConfig sConfig;

    private static final SharedPreferencesService sPreferencesService =
            (context, name, mode) -> context.getSharedPreferences(name, mode);
    private static final ConcurrentHashMap<String, Storage> sStorages = new ConcurrentHashMap<>();
    private static final List<ISettings> sServerSettings = new CopyOnWriteArrayList<>();

    private static final InstanceCreator sSettingsCreator = new InstanceCreator() {
        @Override
        public <T> T create(Class<T> clazz) {
            Settings settings = clazz.getAnnotation(Settings.class);
            if (settings == null) {
                throw new IllegalArgumentException(clazz.getName() + " is not annotated with @Settings");
            }
            Object impl;
            try {
                Class<?> implClass = Class.forName(clazz.getName() + IMPL_SUFFIX, true, clazz.getClassLoader());
                impl = implClass.getConstructor(Storage.class).newInstance(storageOf(settings.storageKey()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't create " + clazz.getName() + IMPL_SUFFIX, e);
            }
            if (impl instanceof ISettings) {
                ISettings serverSettings = (ISettings) impl;
                sServerSettings.add(serverSettings);
                // Loads the locally saved data when the storage is behind it (or the code changed).
                serverSettings.updateSettings(null);
            }
            return clazz.cast(impl);
        }
    };

    private SettingsManager() {
    }

    /** The first config given wins; it is built when first needed. */
    public static void init(LazyConfig lazyConfig) {
        if (sLazyConfig == null) {
            sLazyConfig = lazyConfig;
        }
    }

    static SettingsConfig getConfig() {
        if (sConfig == null) {
            synchronized (SettingsManager.class) {
                if (sConfig == null) {
                    if (sLazyConfig == null) {
                        throw new IllegalStateException("SettingsManager not yet configured");
                    }
                    SettingsConfig config = sLazyConfig.create();
                    GlobalConfig.init(config.getContext());
                    sConfig = config;
                }
            }
        }
        return sConfig;
    }

    /**
     * The implementation of the settings interface, built on first use. Needs the context
     * (GlobalConfig, or the config given to init).
     */
    public static <T> T obtain(Class<T> clazz) {
        if (sLazyConfig != null) {
            getConfig();
        }
        return InstanceCache.obtain(clazz, sSettingsCreator);
    }

    public static void registerListener(SettingsUpdateListener listener, boolean mainThread) {
        IndividualManager.obtainManager(DEFAULT_SETTINGS_ID).registerListener(listener, mainThread);
    }

    /** Fetches the settings in the background; unless immediately, only once an hour. */
    public static void updateSettings(boolean immediately) {
        IndividualManager.obtainManager(DEFAULT_SETTINGS_ID).updateSettings(immediately);
    }

    /**
     * Takes app settings given by the app itself (not the server): their keys replace those of the
     * saved data, and every obtained settings interface takes them. Listeners are not told; the
     * caller tells its own.
     */
    public static void updateAppSetting(JSONObject appSettings) {
        IndividualManager.obtainManager(DEFAULT_SETTINGS_ID).updateAppSettings(appSettings);
    }

    static void dispatch(SettingsData data) {
        for (ISettings settings : sServerSettings) {
            try {
                settings.updateSettings(data);
            } catch (Throwable t) {
                Log.e(TAG, "update of " + settings.getClass().getName() + " failed", t);
            }
        }
    }

    private static Storage storageOf(String storageKey) {
        return sStorages.computeIfAbsent(storageKey, key -> new SharedPreferencesStorage(
                sPreferencesService.getSharedPreferences(GlobalConfig.getContext(), key, Context.MODE_PRIVATE)));
    }
}
