/*
 * Holds mock setting values in a static in-memory map, with an optional Storage as a persistent
 * backing. put, remove and clear write to storage first, then to the map; get reads the map, then
 * falls back to storage, parsing its JSON string with Gson into the requested type and caching the
 * result. Each read path first asks isEnableMock, so nothing mocked is seen while mocking is off.
 */
package com.bytedance.news.common.settings;

import com.bytedance.news.common.settings.api.Storage;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

/**
 * maintain mock items
 */
public class MockManager {
    private static final String enableMockKey = "__enable_mock_key__";
    protected static ConcurrentHashMap<String, Object> mockSettings = new ConcurrentHashMap<>();
    private static Storage storage = null;
    public static MockManager INSTANCE = new MockManager();

    protected static boolean enable = true;

    private static boolean sync = false;

    private final Gson gson = new Gson();

    public void enableMock(boolean enable) {
        MockManager.enable = enable;
        if (storage != null) {
            storage.putBoolean(enableMockKey, enable);
        }
    }

    public boolean isEnableMock() {
        if (!sync && storage != null) {
            // Runs once, on the first check after a storage is set: the flag stays true only if
            // both the field and the stored flag (default false) are true. Later enableMock calls
            // change just the field and storage.
            enable = enable && storage.getBoolean(enableMockKey, false);
            sync = true;
        }
        return enable;
    }

    public void setStorage(Storage storage) {
        MockManager.storage = storage;
    }

    public boolean containsKey(String key) {
        if (!isEnableMock()) {
            return false;
        }

        if (mockSettings.containsKey(key)) {
            return true;
        }
        return storage != null ? storage.contains(key) : false;
    }

    /**
     * 根据type动态回复object
     *
     * @param type setting key类型
     */
    public Object get(String key, Type type) {
        if (!isEnableMock()) {
            return null;
        }
        if (mockSettings.containsKey(key)) {
            return mockSettings.get(key);
        }
        if (storage != null && storage.contains(key)) {
            String value = storage.getString(key);
            // Only non-empty strings are parsed. A null parse result is not cached, so storage is
            // read again on the next call.
            if (!value.isEmpty()) {
                Object result = gson.fromJson(value, type);
                if (result != null) {
                    mockSettings.put(key, result);
                    return result;
                }
            }
        }
        return null;
    }

    public void remove(String key) {
        if (storage != null) {
            storage.remove(key);
        }
        mockSettings.remove(key);
    }

    public void put(String key, Object value) {
        if (storage != null) {
            String jsonString = gson.toJson(value);
            storage.putString(key, jsonString);
        }
        mockSettings.put(key, value);
    }

    public void clear() {
        if (storage != null) {
            storage.clear();
        }
        mockSettings.clear();
    }
}
