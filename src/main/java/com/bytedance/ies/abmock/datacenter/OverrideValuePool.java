package com.bytedance.ies.abmock.datacenter;

import com.bytedance.ies.abmock.SaveConfigType;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values that override the stored ones for this run (set by the host, e.g. from a server push);
 * an override kept as JSON is turned into the requested class.
 */
public class OverrideValuePool {
    public static final OverrideValuePool INSTANCE = new OverrideValuePool();

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public void putOverrideValue(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public Object getOverrideValue(String key, SaveConfigType.ConfigType type, Class targetClass) {
        Object value = key == null ? null : values.get(key);
        if (value instanceof JsonElement && type == SaveConfigType.ConfigType.OBJECT && targetClass != null
                && !targetClass.isInstance(value)) {
            return gson.fromJson((JsonElement) value, targetClass);
        }
        return value;
    }
}
