package com.ss.android.vesdk.keyvaluepair;

/**
 * Key-value pairs of a monitor event, kept in the order they are added.
 */
public class VEKeyValue {
    private final StringBuilder mKeyValues = new StringBuilder();

    public VEKeyValue add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    public VEKeyValue add(String key, String value) {
        if (mKeyValues.length() > 0) {
            mKeyValues.append(',');
        }
        mKeyValues.append(key).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        return mKeyValues.toString();
    }
}
