package com.bytedance.ies.abmock.datacenter;

/** Decides whether a setting without a stored value falls back to its default. */
public interface SettingsValueProvider {
    boolean needUseDefault(String key);
}
