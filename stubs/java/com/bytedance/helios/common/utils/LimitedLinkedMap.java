// Stand-in for the Helios SDK's LimitedLinkedMap (com.bytedance.helios.common.utils), not
// published: an insertion-ordered map of at most `limit` entries; the eldest entry is dropped and
// handed to onRemoveListener when the limit is passed.
package com.bytedance.helios.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LimitedLinkedMap<K, V> extends LinkedHashMap<K, V> {
    private final int limit;
    private Function1<? super Map.Entry<K, V>, Unit> onRemoveListener;

    public LimitedLinkedMap(int limit) {
        super();
        this.limit = limit;
    }

    public Function1<? super Map.Entry<K, V>, Unit> getOnRemoveListener() {
        return onRemoveListener;
    }

    public void setOnRemoveListener(Function1<? super Map.Entry<K, V>, Unit> listener) {
        this.onRemoveListener = listener;
    }

    /** Removes and returns the value of key, or null. */
    public V pop(K key) {
        return remove(key);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        if (size() > limit) {
            if (onRemoveListener != null) {
                onRemoveListener.invoke(eldest);
            }
            return true;
        }
        return false;
    }
}
