package com.ss.android.vesdk;

/**
 * The SDK's configuration centre: the kinds of a configuration key.
 */
public class VEConfigCenter {
    public enum DataType {
        BOOLEAN, INTEGER, LONG, FLOAT, STRING
    }

    public enum ConfigType {
        CONFIG_TYPE_AB, CONFIG_TYPE_SETTINGS
    }
}
