/*
 * Turns a config class into the three inputs a read needs, all by reflection: its key from the
 * class annotation, its default from the static @Group field, and its A/B type from @ABKey. The
 * class-based getters then query the DataProvider singleton with needCache true. The key-based
 * getters pass on the caller's key, default and cache flag and always use ABType.DEFAULT.
 * Reflection runs again on every call, since nothing is cached in this class.
 */
package com.bytedance.ies.abmock;

import com.bytedance.ies.abmock.annotations.ABKey;
import com.bytedance.ies.abmock.annotations.Group;
import com.bytedance.ies.abmock.datacenter.ABType;
import com.bytedance.ies.abmock.datacenter.DataProvider;
import com.bytedance.ies.abmock.datacenter.storage.ConfigCenterRepo;
import com.bytedance.ies.abmock.datacenter.storage.LibraConfigCenterRepo;
import com.bytedance.ies.abmock.settings.SettingsKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads config values for the settings and experiment classes (key from @SettingsKey or @ABKey,
 * type and default from the class's @Group field) and for plain keys, from the data provider.
 */
public class ConfigCenter {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ConfigCenter INSTANCE = new ConfigCenter();

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    /** The key of a settings or experiment class. */
    public String getKey(Class originClass) {
        // @SettingsKey is checked first, so a class carrying both annotations is read under its
        // settings key.
        SettingsKey settingsKey = (SettingsKey) originClass.getAnnotation(SettingsKey.class);
        if (settingsKey != null) {
            return settingsKey.value();
        }
        ABKey abKey = (ABKey) originClass.getAnnotation(ABKey.class);
        if (abKey != null) {
            return abKey.value();
        }
        throw new IllegalArgumentException(originClass.getName() + " has no @SettingsKey or @ABKey");
    }

    private int abType(Class originClass) {
        ABKey abKey = (ABKey) originClass.getAnnotation(ABKey.class);
        // Only an @ABKey marked launchExperiment gives LAUNCH; a @SettingsKey class, or one with
        // neither annotation, gets DEFAULT.
        return abKey != null && abKey.launchExperiment() ? ABType.LAUNCH : ABType.DEFAULT;
    }

    /** The class's default @Group field (the one marked isDefault, else the only one). */
    private Field defaultField(Class originClass) {
        Field found = null;
        int count = 0;
        for (Field field : originClass.getDeclaredFields()) {
            Group group = field.getAnnotation(Group.class);
            if (group == null) continue;
            count++;
            // The first @Group field is kept until a field marked isDefault replaces it; if
            // several fields are marked, the last one met wins.
            if (group.isDefault() || found == null) {
                found = field;
            }
        }
        // Two unmarked @Group fields leave count at 2 and found on an unmarked field, so this
        // throws; a single unmarked field passes.
        if (found == null || (count > 1 && !found.getAnnotation(Group.class).isDefault())) {
            throw new IllegalArgumentException(originClass.getName() + " has no default @Group field");
        }
        // Lets field.get read a private field.
        found.setAccessible(true);
        return found;
    }

    private Object defaultValue(Class originClass) {
        Field field = defaultField(originClass);
        // An instance field has no value without an object, so this class's default comes back as
        // null.
        if ((field.getModifiers() & Modifier.STATIC) == 0) {
            return null;
        }
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public boolean getBooleanValue(Class originClass) {
        // Each class read resolves the key, default and type afresh. A missing annotation or
        // default field throws IllegalArgumentException from getKey or defaultField.
        return DataProvider.getInstance().getBooleanValue(getKey(originClass), (Boolean) defaultValue(originClass), true, abType(originClass));
    }

    public int getIntValue(Class originClass) {
        return DataProvider.getInstance().getIntValue(getKey(originClass), (Integer) defaultValue(originClass), true, abType(originClass));
    }

    public long getLongValue(Class originClass) {
        return DataProvider.getInstance().getLongValue(getKey(originClass), (Long) defaultValue(originClass), true, abType(originClass));
    }

    public float getFloatValue(Class originClass) {
        return DataProvider.getInstance().getFloatValue(getKey(originClass), (Float) defaultValue(originClass), true, abType(originClass));
    }

    public double getDoubleValue(Class originClass) {
        return DataProvider.getInstance().getDoubleValue(getKey(originClass), (Double) defaultValue(originClass), true, abType(originClass));
    }

    public String getStringValue(Class originClass) {
        return DataProvider.getInstance().getStringValue(getKey(originClass), (String) defaultValue(originClass), true, abType(originClass));
    }

    /** The value of a settings class, of the type of its default @Group field. */
    public <T> T getValue(Class originClass) {
        // The declared type of the default field picks the read type; for example, a String[]
        // field is read as a String[].
        Class type = defaultField(originClass).getType();
        return (T) DataProvider.getInstance().getNoMockValue(getKey(originClass), defaultValue(originClass), true, type, false,
                abType(originClass));
    }

    public boolean getBooleanValue(String key, boolean defaultValue, boolean needCache) {
        // Plain keys are never read as launch experiments.
        return DataProvider.getInstance().getBooleanValue(key, defaultValue, needCache, ABType.DEFAULT);
    }

    public int getIntValue(String key, int defaultValue, boolean needCache) {
        return DataProvider.getInstance().getIntValue(key, defaultValue, needCache, ABType.DEFAULT);
    }

    public long getLongValue(String key, long defaultValue, boolean needCache) {
        return DataProvider.getInstance().getLongValue(key, defaultValue, needCache, ABType.DEFAULT);
    }

    public float getFloatValue(String key, float defaultValue, boolean needCache) {
        return DataProvider.getInstance().getFloatValue(key, defaultValue, needCache, ABType.DEFAULT);
    }

    public double getDoubleValue(String key, double defaultValue, boolean needCache) {
        return DataProvider.getInstance().getDoubleValue(key, defaultValue, needCache, ABType.DEFAULT);
    }

    public String getStringValue(String key, String defaultValue, boolean needCache) {
        return DataProvider.getInstance().getStringValue(key, defaultValue, needCache, ABType.DEFAULT);
    }

    /** A String[] value. */
    public <T> T getValue(String key, boolean needCache) {
        // Reads the key as String[] with a null default.
        return (T) DataProvider.getInstance().getNoMockValue(key, null, needCache, String[].class, false, ABType.DEFAULT);
    }

    /**
     * A value of the given type: boxed primitives are read as such (null when no store has the key),
     * other types from their JSON.
     */
    public <T> T getValue(String key, boolean needCache, Class targetClass) {
        Class type = targetClass;
        Object defaultValue = null;
        // Boxed classes map to their primitive type with a zero or false default. For any other
        // class, type stays targetClass and the default stays null.
        if (targetClass == Boolean.class) {
            type = boolean.class;
            defaultValue = false;
        } else if (targetClass == Integer.class) {
            type = int.class;
            defaultValue = 0;
        } else if (targetClass == Long.class) {
            type = long.class;
            defaultValue = 0L;
        } else if (targetClass == Float.class) {
            type = float.class;
            defaultValue = 0f;
        } else if (targetClass == Double.class) {
            type = double.class;
            defaultValue = 0d;
        }
        // For a boxed type, a key absent from both the config and libra repos gives null, so a
        // caller can tell a missing key from a stored 0 or false. Other types skip this check.
        if (defaultValue != null && !ConfigCenterRepo.INSTANCE.contains(key) && !LibraConfigCenterRepo.INSTANCE.contains(key)) {
            return null;
        }
        return (T) DataProvider.getInstance().getNoMockValue(key, defaultValue, needCache, type, false, ABType.DEFAULT);
    }
}
