/*
 * Holds values in one in-memory map with their boxed type; nothing is written to disk, so load has
 * nothing to do and values last only as long as the process. Reads never convert between types,
 * and getValue parses a stored string with Gson.
 */
package com.bytedance.ies.abmock.datacenter.storage;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The config values that web containers (hybrid pages) read, kept in memory for the run; an object
 * value is kept as its JSON text.
 */
public class HybridConfigCenterRepo implements IConfigRepo {
    public static final HybridConfigCenterRepo INSTANCE = new HybridConfigCenterRepo();

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    /**
     * Returns the stored value only when it is an instance of the requested box type, with no
     * widening: after storeIntValue("k", 5), getLongValue("k", 7) returns 7 because an Integer is
     * not a Long. A null key or an absent value also yields the default.
     */
    private <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = key == null ? null : values.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    /**
     * A null value removes the key instead of being stored, as ConcurrentHashMap rejects null
     * values; a null key is ignored.
     */
    private void put(String key, Object value) {
        if (key == null) return;
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override public void load() { }
    @Override public int getIntValue(String key, int defaultValue) { return get(key, Integer.class, defaultValue); }
    @Override public long getLongValue(String key, long defaultValue) { return get(key, Long.class, defaultValue); }
    @Override public String getStringValue(String key, String defaultValue) { return get(key, String.class, defaultValue); }
    @Override public boolean getBooleanValue(String key, boolean defaultValue) { return get(key, Boolean.class, defaultValue); }
    @Override public float getFloatValue(String key, float defaultValue) { return get(key, Float.class, defaultValue); }
    @Override public double getDoubleValue(String key, double defaultValue) { return get(key, Double.class, defaultValue); }
    @Override public String[] getStringArrayValue(String key) { return get(key, String[].class, null); }

    @Override
    public <T> T getValue(String key, Class<T> targetType) {
        // Only a string value is parsed, so an object must be stored as JSON text through
        // storeStringValue; any other stored type, a null key or a null targetType gives null.
        String json = get(key, String.class, null);
        return json == null || targetType == null ? null : gson.fromJson(json, targetType);
    }

    @Override public void storeIntValue(String key, int value) { put(key, value); }
    @Override public void storeLongValue(String key, long value) { put(key, value); }
    @Override public void storeStringValue(String key, String value) { put(key, value); }
    @Override public void storeBooleanValue(String key, boolean value) { put(key, value); }
    @Override public void storeDoubleValue(String key, double value) { put(key, value); }
    @Override public void storeFloatValue(String key, float value) { put(key, value); }
    @Override public void storeStringArrayValue(String key, String[] value) { put(key, value); }
    @Override public boolean contains(String key) { return key != null && values.containsKey(key); }
    @Override public void erase(String key) { put(key, null); }
}
