package com.bytedance.ies.abmock.datacenter;

/**
 * Asks the data center: a setting uses its default unless the store says otherwise for its key.
 */
public class SettingsDataProvider implements SettingsValueProvider {
    @Override
    public boolean needUseDefault(String key) {
        return key == null || DataProvider.getInstance().needUseDefault(key);
    }
}
