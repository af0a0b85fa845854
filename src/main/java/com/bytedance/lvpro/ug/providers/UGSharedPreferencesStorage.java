/*
 * Implements the SDK storage interface over one private SharedPreferences file named ug_base_ plus
 * the given name, so the name launch uses file ug_base_launch. Every setter saves with apply, so
 * readers see the value at once while the disk write happens in the background.
 */
package com.bytedance.lvpro.ug.providers;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.lv.ug.base.store.IStorage;

final class UGSharedPreferencesStorage implements IStorage {
    private final SharedPreferences sp;

    UGSharedPreferencesStorage(Context context, String name) {
        this.sp = context.getSharedPreferences("ug_base_" + name, Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    @Override
    public void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    @Override
    public String getString(String key, String defaultValue) {
        final String value = sp.getString(key, defaultValue);
        // Also returns the default when null was stored under the key.
        return value == null ? defaultValue : value;
    }

    @Override
    public void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    @Override
    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    @Override
    public void setFloat(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        // SharedPreferences has no double type, so doubles are kept as their raw 64-bit pattern in
        // a long slot. The default is encoded the same way, so a missing key decodes back to it
        // exactly, and getLong on the same key returns the raw bits.
        final long bits = sp.getLong(key, Double.doubleToRawLongBits(defaultValue));
        return Double.longBitsToDouble(bits);
    }

    @Override
    public void setDouble(String key, double value) {
        sp.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    @Override
    public boolean contains(String key) {
        return sp.contains(key);
    }

    @Override
    public void removeKey(String key) {
        sp.edit().remove(key).apply();
    }
}
