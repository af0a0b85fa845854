/*
 * Stand-in for the call-site information of the static-hook runtime
 * (com.bytedance.helios.statichook.api, not served by any registry): whether the API was reached by
 * reflection, the hash that names the calling class, and a map in which the actions of one call pass
 * values from preInvoke to postInvoke. The method descriptor is taken but not kept: no caller reads
 * it back.
 */
package com.bytedance.helios.statichook.api;

import java.util.HashMap;
import java.util.Map;

public class ExtraInfo {
    private final boolean isReflection;
    private final Map<String, Object> extra;
    private final String hashOfCallSiteClass;

    public ExtraInfo(boolean isReflection, String desc, String hashOfCallSiteClass) {
        this(isReflection, desc, null, hashOfCallSiteClass);
    }

    /** A given map is used as it is, so values added later are seen by its owner too. */
    public ExtraInfo(boolean isReflection, String desc, Map<String, Object> extra, String hashOfCallSiteClass) {
        this.isReflection = isReflection;
        this.extra = extra != null ? extra : new HashMap<>();
        this.hashOfCallSiteClass = hashOfCallSiteClass;
    }

    public boolean isReflection() {
        return isReflection;
    }

    public String getHashOfCallSiteClass() {
        return hashOfCallSiteClass;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    /** The stored value, or defaultValue when the key is absent or holds null. */
    public Object getExtra(String key, Object defaultValue) {
        Object value = extra.get(key);
        return value != null ? value : defaultValue;
    }

    public void addExtra(String key, Object value) {
        extra.put(key, value);
    }
}
