package com.bytedance.ies.abmock.datacenter.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which experiment version (vid) each config key belongs to, as the A/B server sent it.
 */
public class ConfigMetaDataManager {
    private static final ConfigMetaDataManager INSTANCE = new ConfigMetaDataManager();

    private final Map<String, Integer> vids = new ConcurrentHashMap<>();

    public static ConfigMetaDataManager getInstance() {
        return INSTANCE;
    }

    public void putVid(String key, int vid) {
        vids.put(key, vid);
    }

    /** The key's vid, 0 when it has none. */
    public int getVid(String key) {
        Integer vid = key == null ? null : vids.get(key);
        return vid != null ? vid : 0;
    }
}
