/*
 * Stand-in for the Lynx bridge argument map (com.lynx.react.bridge.ReadableMap, Lynx SDK, not served
 * by any registry): the map a page passes to a native module method. Backed by a java.util.Map;
 * nested maps are ReadableMaps or plain Maps.
 */
package com.lynx.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class ReadableMap {
    private final Map<String, Object> values;

    public ReadableMap(Map<String, ?> values) {
        this.values = new HashMap<>(values);
    }

    /** The nested map under name, or null when there is none. */
    @SuppressWarnings("unchecked")
    public ReadableMap getMap(String name) {
        Object value = values.get(name);
        if (value instanceof ReadableMap) {
            return (ReadableMap) value;
        }
        if (value instanceof Map) {
            return new ReadableMap((Map<String, ?>) value);
        }
        return null;
    }

    /** A copy with nested ReadableMaps turned into HashMaps. */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            copy.put(e.getKey(), v instanceof ReadableMap ? ((ReadableMap) v).toHashMap() : v);
        }
        return copy;
    }
}
