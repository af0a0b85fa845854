package com.ss.android.ttve.nativePort;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the video engine's native bundle (not served): a typed key-value set that Java
 * fills and native code reads through its handle. The values are kept on the Java side; native
 * code looks a bundle up by handle (getString/getLong/getDouble/getInt by handle) until it is
 * recycled.
 */
public class TEBundle {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, TEBundle> LIVE = new ConcurrentHashMap<>();

    private final long mHandle;
    private final Map<String, Object> mValues = new ConcurrentHashMap<>();

    private TEBundle() {
        mHandle = NEXT_HANDLE.getAndIncrement();
        LIVE.put(mHandle, this);
    }

    public static TEBundle obtain() {
        return new TEBundle();
    }

    public long getHandle() {
        return mHandle;
    }

    public void recycle() {
        LIVE.remove(mHandle);
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public void setInt(String key, int value) {
        put(key, value);
    }

    public void setLong(String key, long value) {
        put(key, value);
    }

    public void setBool(String key, boolean value) {
        put(key, value);
    }

    public void setDouble(String key, double value) {
        put(key, value);
    }

    public void setDoubleArray(String key, double[] value) {
        put(key, value);
    }

    private void put(String key, Object value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value);
        }
    }

    public String getString(String key) {
        Object v = mValues.get(key);
        return v == null ? null : v.toString();
    }

    public long getLong(String key, long def) {
        Object v = mValues.get(key);
        return v instanceof Number ? ((Number) v).longValue() : def;
    }

    public double getDouble(String key, double def) {
        Object v = mValues.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : def;
    }

    /** Native side: a string of the live bundle with this handle, null if absent. */
    public static String getString(long handle, String key) {
        TEBundle b = LIVE.get(handle);
        return b == null ? null : b.getString(key);
    }

    /** Native side: a number of the live bundle with this handle, def if absent. */
    public static long getLong(long handle, String key, long def) {
        TEBundle b = LIVE.get(handle);
        return b == null ? def : b.getLong(key, def);
    }

    public static double getDouble(long handle, String key, double def) {
        TEBundle b = LIVE.get(handle);
        return b == null ? def : b.getDouble(key, def);
    }
}
