/*
 * A typed store with the same get-with-default and store shape as IConfigRepo, plus whole-store
 * operations for listing and emptying; unlike IConfigRepo, getStringArray takes a default.
 */
package com.bytedance.ies.abmock.datacenter.storage;

import java.util.Map;

/**
 * A typed key-value store of the data center.
 */
public interface IDataStorage {
    void load();

    /**
     * The wildcard value type lets callers read each value only as Object, so they check its type
     * before use.
     */
    Map<String, ?> getAll();

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    float getFloat(String key, float defaultValue);

    double getDouble(String key, double defaultValue);

    String[] getStringArray(String key, String[] defaultValue);

    void storeInt(String key, int value);

    void storeLong(String key, long value);

    void storeString(String key, String value);

    void storeBoolean(String key, boolean value);

    void storeFloat(String key, float value);

    void storeDouble(String key, double value);

    void storeStringArray(String key, String[] value);

    boolean contains(String key);

    /** Whether a setting read from this store should fall back to its default. */
    boolean needUseDefault(String key);

    void erase(String key);

    void clear();

    java.util.Set<String> getAllKey();
}
