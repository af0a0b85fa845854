package com.ss.android.vesdk.constants;

/**
 * The controls a recorder-business instance hands out.
 */
public enum VERecorderControlType {
    MODEL_CONTROL, PREPLAY_CONTROL
}
