package com.bytedance.news.common.settings.api;

import java.util.Set;

/**
 * A key-value store that settings (and their mock values) are kept in across runs. Writes may be
 * held back until {@link #apply()}.
 */
public interface Storage {

    boolean contains(String key);

    String getString(String key);

    String getString(String key, String defValue);

    void putString(String key, String value);

    int getInt(String key);

    int getInt(String key, int defValue);

    void putInt(String key, int value);

    long getLong(String key);

    long getLong(String key, long defValue);

    void putLong(String key, long value);

    float getFloat(String key);

    float getFloat(String key, float defValue);

    void putFloat(String key, float value);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);

    void putBoolean(String key, boolean value);

    Set<String> getStringSet(String key);

    Set<String> getStringSet(String key, Set<String> defValue);

    void putStringSet(String key, Set<String> value);

    void remove(String key);

    void clear();

    void apply();
}
