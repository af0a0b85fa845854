package com.bytedance.news.common.settings.api;

/**
 * A string key-value store that settings (and their mock values) are kept in across runs.
 */
public interface Storage {

    boolean contains(String key);

    String getString(String key);

    void putString(String key, String value);

    boolean getBoolean(String key, boolean defaultValue);

    void putBoolean(String key, boolean value);

    void remove(String key);

    void clear();
}
