/*
 * Singleton front end for reading and writing configuration values. Typed getters pass either a
 * class or a string key to ConfigCenter. The string-key variants catch any Throwable, report it
 * through EnsureManager with the key, and return the caller's default. JSON saves go through
 * SaveConfigValue, then drop the whole mutable cache in DataProvider and notify registered
 * ConfigurationCallbacks on the main looper. Single typed saves go to ConfigCenterRepo and update
 * only that key's cache entry, without notifying. The provider built in the constructor decides
 * when a missing value falls back to a default.
 */
package com.bytedance.ies.abmock;

import android.os.Looper;

import com.bytedance.bpea.transmit.delegate.BPEAHandler;
import com.bytedance.ies.abmock.annotations.Group;
import com.bytedance.ies.abmock.datacenter.DataProvider;
import com.bytedance.ies.abmock.datacenter.SettingsDataProvider;
import com.bytedance.ies.abmock.datacenter.SettingsValueProvider;
import com.bytedance.ies.abmock.datacenter.storage.ConfigCenterRepo;
import com.bytedance.ies.abmock.datacenter.storage.SaveConfigValue;
import com.bytedance.ies.abmock.settings.SettingsKey;
import com.bytedance.services.apm.api.EnsureManager;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 此类做增强，处理异常
 */
public class SettingsManager {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile SettingsManager sInstance;

    private SettingsManager() {
        // Built once and shared by both getValueSafely variants to decide whether a null result
        // should fall back to a default.
        mSettingsValueProvider = new SettingsDataProvider();
    }

    public static SettingsManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from each building an instance.
        if (sInstance == null) {
            synchronized (SettingsManager.class) {
                if (sInstance == null) {
                    sInstance = new SettingsManager();
                }
            }
        }
        return sInstance;
    }

    public boolean getBooleanValue(Class originClass) {
        return ConfigCenter.getInstance().getBooleanValue(originClass);
    }

    /**
     * @deprecated Please use {@link #getBooleanValue(Class)} instead.
     */
    @Deprecated
    public boolean getBooleanValue(String key, boolean defaultValue) {
        // The false argument is passed to ConfigCenter unchanged. Any Throwable is reported with
        // the key and the default is returned, so this getter never throws. The int, long, float,
        // double and String variants below follow the same pattern.
        try {
            return ConfigCenter.getInstance().getBooleanValue(key, defaultValue, false);
        } catch (Throwable e) {
            EnsureManager.ensureNotReachHere(e, "key: " + key);
        }
        return defaultValue;
    }

    public int getIntValue(Class originClass) {
        return ConfigCenter.getInstance().getIntValue(originClass);
    }

    /**
     * @deprecated Please use {@link #getIntValue(Class)} instead.
     */
    @Deprecated
    public int getIntValue(String key, int defaultValue) {
        try {
            return ConfigCenter.getInstance().getIntValue(key, defaultValue, false);
        } catch (Throwable e) {
            EnsureManager.ensureNotReachHere(e, "key: " + key);
        }
        return defaultValue;
    }

    public long getLongValue(Class originClass) {
        return ConfigCenter.getInstance().getLongValue(originClass);
    }

    /**
     * @deprecated Please use {@link #getLongValue(Class)} instead.
     */
    @Deprecated
    public long getLongValue(String key, long defaultValue) {
        try {
            return ConfigCenter.getInstance().getLongValue(key, defaultValue, false);
        } catch (Throwable e) {
            EnsureManager.ensureNotReachHere(e, "key: " + key);
        }
        return defaultValue;
    }

    public float getFloatValue(Class originClass) {
        return ConfigCenter.getInstance().getFloatValue(originClass);
    }

    /**
     * @deprecated Please use {@link #getFloatValue(Class)} instead.
     */
    @Deprecated
    public float getFloatValue(String key, float defaultValue) {
        try {
            return ConfigCenter.getInstance().getFloatValue(key, defaultValue, false);
        } catch (Throwable e) {
            EnsureManager.ensureNotReachHere(e, "key: " + key);
        }
        return defaultValue;
    }

    public double getDoubleValue(Class originClass) {
        return ConfigCenter.getInstance().getDoubleValue(originClass);
    }

    @Deprecated
    public double getDoubleValue(String key, double defaultValue) {
        try {
            return ConfigCenter.getInstance().getDoubleValue(key, defaultValue, false);
        } catch (Throwable e) {
            EnsureManager.ensureNotReachHere(e, "key: " + key);
        }
        return defaultValue;
    }

    public String getStringValue(Class originClass) {
        return ConfigCenter.getInstance().getStringValue(originClass);
    }

    /**
     * @deprecated Please use {@link #getStringValue(Class)} instead.
     */
    @Deprecated
    public String getStringValue(String key, String defaultValue) {
        try {
            return ConfigCenter.getInstance().getStringValue(key, defaultValue, false);
        } catch (Throwable e) {
            EnsureManager.ensureNotReachHere(e, "key: " + key);
        }
        return defaultValue;
    }

    /**
     * Yields a value only when mocking is both supported and enabled and the mock store holds a
     * non-null entry for the key; otherwise it returns null, which invokeGetValue reads as no
     * mock. The cast is unchecked, so a mock of the wrong type fails only where the caller uses
     * it.
     */
    private <T> T getMockValue(String key) {
        if (ConfigurationManager.getInstance().isSupportMock() && ConfigurationManager.getInstance().getConfigMock().enable()) {
            Object mockValue = ConfigurationManager.getInstance().getConfigMock().get(key);
            if (mockValue != null) {
                ABLog.log(key + " use mock data!!");
                return (T) mockValue;
            }
        }
        return null;
    }

    @Deprecated
    public <T> T getValue(Class originClass) throws Throwable {
        return ConfigCenter.getInstance().getValue(originClass);
    }

    /**
     * A null lookup result falls back to the Group default only when needUseDefault agrees for the
     * SettingsKey value, which is null if the class lacks the annotation. A thrown lookup always
     * falls back to the Group default, printing the stack trace; that default can itself be null.
     */
    public <T> T getValueSafely(Class originClass) {
        T resultValue = null;
        try {
            resultValue = (T) getValue(originClass);
            if (resultValue == null) {
                SettingsKey key = (SettingsKey) originClass.getAnnotation(SettingsKey.class);
                String settingsKeyInAnnotation = null;
                if (key != null) {
                    settingsKeyInAnnotation = key.value();
                }
                if (mSettingsValueProvider.needUseDefault(settingsKeyInAnnotation)) {
                    resultValue = getCustomTypeDefaultValue(originClass);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            resultValue = getCustomTypeDefaultValue(originClass);
        }
        return resultValue;
    }

    /**
     * Picks the Group field marked isDefault. If several are marked, the last one met in
     * getDeclaredFields order wins. Only static fields are read; an instance field or an access
     * failure gives null.
     */
    private <T> T getCustomTypeDefaultValue(Class originClass) {
        Field[] fields = originClass.getDeclaredFields();
        if (fields != null) {
            List<Field> annotationFields = new ArrayList<>();
            Field defaultField = null;
            for (Field field : fields) {
                Group group = field.getAnnotation(Group.class);
                if (group != null) {
                    annotationFields.add(field);
                    if (group.isDefault()) {
                        defaultField = field;
                    }
                }
            }
            // With no isDefault mark, a lone Group field is the default. Two unmarked Group fields
            // give null, because neither can be chosen.
            if (defaultField == null && annotationFields.size() == 1) {
                defaultField = annotationFields.get(0);
            }
            if (defaultField != null) {
                // Needed so that private static default fields can be read.
                defaultField.setAccessible(true);
                boolean isStaticField = (defaultField.getModifiers() & Modifier.STATIC) == Modifier.STATIC;
                if (isStaticField) {
                    try {
                        return (T) defaultField.get(null);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    @Deprecated
    public <T> T getValue(String key, Class originClass) throws Throwable {
        return invokeGetValue(key, originClass);
    }

    /**
     * @deprecated Use {@link #getValueSafely(Class)} instead.
     */
    @Deprecated
    public <T> T getValueSafely(String key, Class originClass, Object defaultValue) {
        // A thrown lookup returns defaultValue. A null result is replaced by the default only when
        // needUseDefault(key) is true; otherwise null is returned.
        T value = (T) defaultValue;
        try {
            T resultValue = (T) getValue(key, originClass);
            if (resultValue == null) {
                if (mSettingsValueProvider.needUseDefault(key)) {
                    resultValue = (T) defaultValue;
                }
            }
            value = resultValue;
        } catch (Throwable ignore) {
        }
        return value;
    }

    /**
     * Mock values take precedence over stored ones. String[] goes through the two-argument
     * ConfigCenter.getValue overload; every other class goes through the overload that also
     * receives the class.
     */
    private <T> T invokeGetValue(String key, Class originClass) throws Throwable {
        T mockValue = getMockValue(key);
        if (mockValue != null) {
            return mockValue;
        }

        if (originClass == String[].class) {
            return ConfigCenter.getInstance().getValue(key, false);
        }
        return ConfigCenter.getInstance().getValue(key, false, originClass);
    }

    /**
     * Every access synchronizes on the list itself. notifyCallback iterates over a copy, so
     * callbacks that register or unregister during onChanged do not disturb the iteration.
     */
    private final List<ConfigurationCallbacks> mConfigurationCallbacks = new ArrayList<>();

    public void registerConfigurationCallbacks(ConfigurationCallbacks callbacks) {
        synchronized (mConfigurationCallbacks) {
            mConfigurationCallbacks.add(callbacks);
        }
    }

    public void unregisterConfigurationCallbacks(ConfigurationCallbacks callbacks) {
        synchronized (mConfigurationCallbacks) {
            mConfigurationCallbacks.remove(callbacks);
        }
    }

    private Object[] collectConfigurationCallbacks() {
        synchronized (mConfigurationCallbacks) {
            // Copies the list under the lock so that callers iterate without holding it. Returns
            // null when the list is empty, a case notifyCallback checks.
            return (mConfigurationCallbacks.size() > 0) ? mConfigurationCallbacks.toArray() : null;
        }
    }

    /**
     * Returns the type of the first Group field met in getDeclaredFields order, or null if there
     * is none. Unlike getCustomTypeDefaultValue, it ignores isDefault.
     */
    public Class getFieldClass(Class originClass) {
        Field[] fields = originClass.getDeclaredFields();
        for (Field field : fields) {
            Group group = field.getAnnotation(Group.class);
            if (group != null) {
                return field.getType();
            }
        }
        return null;
    }

    private final SettingsValueProvider mSettingsValueProvider;

    public SettingsValueProvider getSettingsValueProvider() {
        return mSettingsValueProvider;
    }

    /**
     * @deprecated Please use {@link #saveConfigValue(JsonObject)} instead.
     */
    @Deprecated
    public boolean saveSettingsValue(JsonObject value) {
        // Returns true whatever the save did. It still drops the whole mutable cache and notifies
        // callbacks.
        SaveConfigValue.saveUnregisteredConfig(value);
        clearCache();
        notifyCallback();
        return true;
    }

    public boolean saveConfigValue(JsonObject value) {
        // Same sequence as saveSettingsValue, but it returns the result of SaveConfigValue.save.
        // The cache is cleared and callbacks are notified even when that result is false.
        boolean isSaveSuccess = SaveConfigValue.save(value);
        clearCache();
        notifyCallback();
        return isSaveSuccess;
    }

    public boolean saveIntConfigValue(Class originClass, int value) {
        return saveObjectConfigValue(originClass, value);
    }

    public boolean saveBooleanConfigValue(Class originClass, boolean value) {
        return saveObjectConfigValue(originClass, value);
    }

    public boolean saveLongConfigValue(Class originClass, long value) {
        return saveObjectConfigValue(originClass, value);
    }

    public boolean saveDoubleConfigValue(Class originClass, double value) {
        return saveObjectConfigValue(originClass, value);
    }

    public boolean saveFloatConfigValue(Class originClass, float value) {
        return saveObjectConfigValue(originClass, value);
    }

    public boolean saveStringConfigValue(Class originClass, String value) {
        return saveObjectConfigValue(originClass, value);
    }

    public boolean saveStringArrayConfigValue(Class originClass, String[] value) {
        return saveObjectConfigValue(originClass, value);
    }

    /**
     * Finds the key's registered ConfigItem and stores the value by the item's declared type. The
     * value is cast to the matching boxed type, so saveIntConfigValue on a LONG item throws
     * ClassCastException, since an Integer cannot be cast to Long. An unknown key or an
     * unsupported type logs and returns false without writing.
     */
    private boolean saveObjectConfigValue(Class originClass, Object value) {
        String key = ConfigCenter.getInstance().getKey(originClass);
        ConfigItem configItem = ConfigContainer.getConfigMap().get(key);
        if (configItem != null) {
            switch (configItem.type) {
                case BOOLEAN:
                    ConfigCenterRepo.INSTANCE.storeBooleanValue(key, (Boolean) value);
                    break;
                case INT:
                    ConfigCenterRepo.INSTANCE.storeIntValue(key, (Integer) value);
                    break;
                case LONG:
                    ConfigCenterRepo.INSTANCE.storeLongValue(key, (Long) value);
                    break;
                case DOUBLE:
                    ConfigCenterRepo.INSTANCE.storeDoubleValue(key, (Double) value);
                    break;
                case FLOAT:
                    ConfigCenterRepo.INSTANCE.storeFloatValue(key, (Float) value);
                    break;
                case STRING:
                    ConfigCenterRepo.INSTANCE.storeStringValue(key, (String) value);
                    break;
                case STRING_ARRAY:
                    ConfigCenterRepo.INSTANCE.storeStringArrayValue(key, (String[]) value);
                    break;
                default:
                    ABLog.log("unsupported type");
                    return false;
            }
            // Only this key's cached entry is refreshed, and no callbacks are notified, unlike the
            // JSON save paths.
            DataProvider.getInstance().updateMutableCacheByKey(key, value);
            return true;
        } else {
            ABLog.log("can not find setting item key is " + key);
            return false;
        }
    }

    public void clearCache() {
        DataProvider.getInstance().clearMutableCache();
    }

    public void notifyCallback() {
        // Callbacks run later on the main thread, so this method returns before any onChanged
        // call. The list is copied when the posted task runs, not when it is posted.
        new BPEAHandler(Looper.getMainLooper()).post(() -> {
            Object[] callbacks = collectConfigurationCallbacks();
            if (callbacks != null) {
                for(Object callback: callbacks) {
                    ((ConfigurationCallbacks) callback).onChanged();
                }
            }
        });
    }

    public void emptyMethod(Class originClass) {

    }
}
