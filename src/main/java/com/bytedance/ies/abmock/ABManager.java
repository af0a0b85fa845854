package com.bytedance.ies.abmock;

/**
 * Reads the values of A/B experiment classes (@ABKey with a default @Group field); a failure or
 * a missing value gives the experiment's default.
 */
public class ABManager {
    private static volatile ABManager sInstance;

    public static ABManager getInstance() {
        if (sInstance == null) {
            synchronized (ABManager.class) {
                if (sInstance == null) {
                    sInstance = new ABManager();
                }
            }
        }
        return sInstance;
    }

    public <T> T getValueSafely(Class originClass) {
        return SettingsManager.getInstance().getValueSafely(originClass);
    }
}
