/*
 * Adapts one SharedPreferences file to the Storage interface that settings implementations and
 * mock overrides write through. Reads pass straight to the file. The one-argument getters supply
 * fixed defaults: the empty string for strings, 0 for numbers, false for booleans and null for
 * string sets. Each put, remove and clear opens its own editor and applies it alone.
 */
package com.bytedance.news.common.settings.internal;

import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.Storage;

import java.util.Set;

/**
 * A {@link Storage} over one SharedPreferences file. Each write is applied at once (MockManager
 * never calls apply), so later reads see it; {@link #apply()} has nothing left to flush.
 */
public class SharedPreferencesStorage implements Storage {

    private final SharedPreferences mPrefs;

    public SharedPreferencesStorage(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    @Override
    public boolean contains(String key) {
        // Only contains tells a missing key from one saved with the default value, since the
        // one-argument getters return the same default in both cases.
        return mPrefs.contains(key);
    }

    @Override
    public String getString(String key) {
        // A missing key reads as the empty string, not null; to detect absence, use contains or
        // pass null as the default.
        return mPrefs.getString(key, "");
    }

    @Override
    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        // Writes are not batched: two puts mean two editors. Each changes the in-memory value at
        // once and is written to disk in the background.
        mPrefs.edit().putString(key, value).apply();
    }

    @Override
    public int getInt(String key) {
        return mPrefs.getInt(key, 0);
    }

    @Override
    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    @Override
    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    @Override
    public long getLong(String key) {
        return mPrefs.getLong(key, 0L);
    }

    @Override
    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    @Override
    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    @Override
    public float getFloat(String key) {
        return mPrefs.getFloat(key, 0f);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return mPrefs.getFloat(key, defValue);
    }

    @Override
    public void putFloat(String key, float value) {
        mPrefs.edit().putFloat(key, value).apply();
    }

    @Override
    public boolean getBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public Set<String> getStringSet(String key) {
        // Unlike the other one-argument getters, this returns null for a missing key.
        return mPrefs.getStringSet(key, null);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValue) {
        return mPrefs.getStringSet(key, defValue);
    }

    @Override
    public void putStringSet(String key, Set<String> value) {
        mPrefs.edit().putStringSet(key, value).apply();
    }

    @Override
    public void remove(String key) {
        mPrefs.edit().remove(key).apply();
    }

    @Override
    public void clear() {
        // Empties the whole file, not just the keys this code wrote.
        mPrefs.edit().clear().apply();
    }

    @Override
    public void apply() {
    }
}
