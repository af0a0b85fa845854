/*
 * Supplies the settings registry with extra entries: init copies each entry of the static
 * extraSettings map into the caller's map, and the three storage-key getters each return a new,
 * empty HashSet.
 */
package com.bytedance.news.common.settings;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AllSettingsProvider {

    public static Map<String, SettingItemInfo> extraSettings = new ConcurrentHashMap();

    public static void init(Map<String, SettingItemInfo> allSettings) {
        // putAll overwrites any entry in allSettings whose key is also in extraSettings.
        allSettings.putAll(extraSettings);
    }

    public static Set<String> getLocalSettingsStorageKeys() {
        Set<String> storageKeys = new HashSet();

        return storageKeys;
    }

    public static Set<String> getServerSettingsStorageKeys() {
        Set<String> storageKeys = new HashSet();

        return storageKeys;
    }

    public static Set<String> getLocalAbStorageKeys() {
        Set<String> storageKeys = new HashSet();

        return storageKeys;
    }

}
