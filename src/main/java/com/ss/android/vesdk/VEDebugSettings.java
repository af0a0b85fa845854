package com.ss.android.vesdk;

/**
 * Debug settings of the recorder; init() readies them before the recorder takes them.
 */
public class VEDebugSettings {
    private boolean inited;

    public void init() {
        inited = true;
    }

    @Override
    public String toString() {
        return "VEDebugSettings{inited=" + inited + "}";
    }
}
