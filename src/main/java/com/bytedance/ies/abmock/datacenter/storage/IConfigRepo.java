package com.bytedance.ies.abmock.datacenter.storage;

/**
 * A repository of config values of one origin (settings, A/B, launch, CDN, hybrid).
 */
public interface IConfigRepo {
    void load();

    int getIntValue(String key, int defaultValue);

    long getLongValue(String key, long defaultValue);

    String getStringValue(String key, String defaultValue);

    boolean getBooleanValue(String key, boolean defaultValue);

    float getFloatValue(String key, float defaultValue);

    double getDoubleValue(String key, double defaultValue);

    String[] getStringArrayValue(String key);

    /** The value parsed from its JSON into targetType. */
    <T> T getValue(String key, Class<T> targetType);

    void storeIntValue(String key, int value);

    void storeLongValue(String key, long value);

    void storeStringValue(String key, String value);

    void storeBooleanValue(String key, boolean value);

    void storeDoubleValue(String key, double value);

    void storeFloatValue(String key, float value);

    void storeStringArrayValue(String key, String[] value);

    boolean contains(String key);

    void erase(String key);
}
