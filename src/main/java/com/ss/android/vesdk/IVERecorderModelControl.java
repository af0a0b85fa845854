package com.ss.android.vesdk;

/**
 * The recorder's model (segment) control.
 */
public interface IVERecorderModelControl {
    void disable();
}
