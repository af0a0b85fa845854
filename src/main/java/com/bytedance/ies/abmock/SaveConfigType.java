package com.bytedance.ies.abmock;

/**
 * The kinds of value a config item holds.
 */
public class SaveConfigType {
    public enum ConfigType {
        BOOLEAN, INT, LONG, FLOAT, DOUBLE, STRING, STRING_ARRAY, OBJECT
    }
}
