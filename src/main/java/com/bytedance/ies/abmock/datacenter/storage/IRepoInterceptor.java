/*
 * Has the same per-key reads and writes as IConfigRepo but no load, so an interceptor brings no
 * storage life cycle of its own.
 */
package com.bytedance.ies.abmock.datacenter.storage;

/**
 * Takes over reads and writes of the keys it claims (needIntercept) from a repository.
 */
public interface IRepoInterceptor {
    boolean needIntercept(String key);

    int getIntValue(String key, int defaultValue);

    long getLongValue(String key, long defaultValue);

    String getStringValue(String key, String defaultValue);

    boolean getBooleanValue(String key, boolean defaultValue);

    float getFloatValue(String key, float defaultValue);

    double getDoubleValue(String key, double defaultValue);

    String[] getStringArrayValue(String key);

    /**
     * Unlike the generic IConfigRepo.getValue, this returns Object, so the caller casts the result
     * to targetType itself.
     */
    Object getValue(String key, Class<?> targetType);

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
