package com.bytedance.ies.abmock.datacenter.mock;

/** Debug overrides of config values; consulted while enabled. */
public interface IConfigMock {
    boolean enable();

    /** The overriding value of a key, or null for none. */
    Object get(String key);
}
