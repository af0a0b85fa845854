package com.ss.android.vesdk;

/**
 * Error, info and common events of the recorder.
 */
public interface VECommonCallback {
    void onCallback(int type, int ext, float f, String msg);
}
