/*
 * Serves the seven config stores on demand: the first request for a name creates a PrefsStorage,
 * and later requests return that same object. A store opens its SharedPreferences only on first
 * use, which needs ConfigurationManager.init to have set a Context. load reads the file and then
 * tells every registered listener the store's name. Doubles and string arrays have no native
 * preference type here, so they are written as strings and parsed back by getDouble and
 * getStringArray.
 */
package com.bytedance.ies.abmock.datacenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ies.abmock.ConfigurationManager;
import com.bytedance.ies.abmock.datacenter.storage.IDataStorage;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The default stores: one SharedPreferences file per kind of config ("abmock_<name>"), opened with
 * the Context given to ConfigurationManager. A string array is kept as a JSON array string.
 */
public class DefaultDataStorage implements DataStorageProvider {
    /**
     * computeIfAbsent on a ConcurrentHashMap is atomic per key, so racing first calls still get
     * one store per name.
     */
    private final Map<String, IDataStorage> stores = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets load iterate while another thread adds a listener; addIfAbsent drops a
     * listener that is already present.
     */
    private final CopyOnWriteArrayList<IDataStorageLoadListener> listeners = new CopyOnWriteArrayList<>();

    private IDataStorage store(String name) {
        return stores.computeIfAbsent(name, PrefsStorage::new);
    }

    @Override public IDataStorage provideConfigRepo() { return store("config"); }
    @Override public IDataStorage provideLibraConfigRepo() { return store("libra_config"); }
    @Override public IDataStorage provideLaunchConfigRepo() { return store("launch_config"); }
    @Override public IDataStorage provideUnregisterConfigRepo() { return store("unregistered_config"); }
    @Override public IDataStorage provideCDNConfigRepo() { return store("cdn_config"); }
    @Override public IDataStorage provideCDNInfoRepo() { return store("cdn_info"); }
    @Override public IDataStorage provideCDNRowConfigRepo() { return store("cdn_raw_config"); }

    @Override
    public void addLoadListener(IDataStorageLoadListener listener) {
        listeners.addIfAbsent(listener);
    }

    private final class PrefsStorage implements IDataStorage {
        private final String name;
        private volatile SharedPreferences prefs;

        PrefsStorage(String name) {
            this.name = name;
        }

        private SharedPreferences prefs() {
            if (prefs == null) {
                Context context = ConfigurationManager.getInstance().getContext();
                if (context == null) {
                    // Thrown on any store access before init, since the file can't be opened
                    // without a Context.
                    throw new IllegalStateException("ConfigurationManager.init must run before the config stores are used");
                }
                // For example, provideCDNConfigRepo opens "abmock_cdn_config", private to the app.
                prefs = context.getSharedPreferences("abmock_" + name, Context.MODE_PRIVATE);
            }
            return prefs;
        }

        @Override
        public void load() {
            // The map is discarded; the call only makes sure the file has been read before
            // listeners hear onLoaded.
            prefs().getAll();
            for (IDataStorageLoadListener listener : listeners) {
                listener.onLoaded(name);
            }
        }

        /**
         * Returns a copy, so changes to the returned map never reach the preferences.
         */
        @Override public Map<String, ?> getAll() { return new HashMap<>(prefs().getAll()); }
        @Override public int getInt(String key, int defaultValue) { return prefs().getInt(key, defaultValue); }
        @Override public long getLong(String key, long defaultValue) { return prefs().getLong(key, defaultValue); }
        @Override public String getString(String key, String defaultValue) { return prefs().getString(key, defaultValue); }
        @Override public boolean getBoolean(String key, boolean defaultValue) { return prefs().getBoolean(key, defaultValue); }
        @Override public float getFloat(String key, float defaultValue) { return prefs().getFloat(key, defaultValue); }

        @Override
        public double getDouble(String key, double defaultValue) {
            String value = prefs().getString(key, null);
            // The string comes from storeDouble. Double.toString keeps enough digits for
            // parseDouble to give back the same double, and a stored string that is not a number
            // makes parseDouble throw.
            return value != null ? Double.parseDouble(value) : defaultValue;
        }

        @Override
        public String[] getStringArray(String key, String[] defaultValue) {
            String value = prefs().getString(key, null);
            if (value == null) {
                return defaultValue;
            }
            try {
                // For example, the stored text ["a","b"] reads as {"a", "b"}; text that isn't a
                // JSON array gives the default.
                JSONArray array = new JSONArray(value);
                String[] out = new String[array.length()];
                for (int i = 0; i < out.length; i++) {
                    out[i] = array.optString(i);
                }
                return out;
            } catch (Exception e) {
                return defaultValue;
            }
        }

        @Override public void storeInt(String key, int value) { prefs().edit().putInt(key, value).apply(); }
        @Override public void storeLong(String key, long value) { prefs().edit().putLong(key, value).apply(); }
        @Override public void storeString(String key, String value) { prefs().edit().putString(key, value).apply(); }
        @Override public void storeBoolean(String key, boolean value) { prefs().edit().putBoolean(key, value).apply(); }
        @Override public void storeFloat(String key, float value) { prefs().edit().putFloat(key, value).apply(); }
        @Override public void storeDouble(String key, double value) { prefs().edit().putString(key, Double.toString(value)).apply(); }

        @Override
        public void storeStringArray(String key, String[] value) {
            // A null array removes the key, so a later getStringArray returns the caller's
            // default.
            if (value == null) {
                erase(key);
                return;
            }
            JSONArray array = new JSONArray();
            for (String item : value) {
                array.put(item);
            }
            prefs().edit().putString(key, array.toString()).apply();
        }

        /**
         * A null key is reported absent instead of being passed to the preferences.
         */
        @Override public boolean contains(String key) { return key != null && prefs().contains(key); }

        /** A stored key's value stands; only a key with no stored value falls back to its default. */
        @Override public boolean needUseDefault(String key) { return !contains(key); }

        /**
         * apply updates the in-memory values at once and writes the file in the background.
         */
        @Override public void erase(String key) { prefs().edit().remove(key).apply(); }
        @Override public void clear() { prefs().edit().clear().apply(); }
        @Override public java.util.Set<String> getAllKey() { return new java.util.HashSet<>(prefs().getAll().keySet()); }
    }
}
