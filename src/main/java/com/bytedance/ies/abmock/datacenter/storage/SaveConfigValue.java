package com.bytedance.ies.abmock.datacenter.storage;

import com.bytedance.ies.abmock.ConfigContainer;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Saves a config snapshot from the server: the registered keys into the config store, the rest
 * as unregistered configs.
 */
public class SaveConfigValue {

    private static Set<String> registeredKeys() {
        Set<String> keys = new HashSet<>(ConfigContainer.getConfigMap().keySet());
        keys.addAll(ConfigContainer.getPreciseConfigMap().keySet());
        return keys;
    }

    public static boolean save(JsonObject value) {
        return SaveLibraConfigValue.save(value, registeredKeys());
    }

    public static void saveUnregisteredConfig(JsonObject value) {
        SaveLibraConfigValue.saveUnregisteredConfig(value, registeredKeys());
    }
}
