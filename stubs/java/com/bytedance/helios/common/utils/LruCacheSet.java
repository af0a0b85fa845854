// Stand-in for the Helios SDK's LruCacheSet (com.bytedance.helios.common.utils), not published:
// a set of at most maxSize elements that drops the least recently added or seen one.
package com.bytedance.helios.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LruCacheSet<T> {
    private final LinkedHashMap<T, Boolean> map;

    public LruCacheSet(final int maxSize) {
        map = new LinkedHashMap<T, Boolean>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<T, Boolean> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized boolean contains(T value) {
        return map.get(value) != null;
    }

    public synchronized boolean add(T value) {
        return map.put(value, Boolean.TRUE) == null;
    }

    public synchronized void addAll(Collection<? extends T> values) {
        for (T value : values) {
            map.put(value, Boolean.TRUE);
        }
    }

    public synchronized void clear() {
        map.clear();
    }

    public synchronized List<T> getAll() {
        return new ArrayList<>(map.keySet());
    }
}
