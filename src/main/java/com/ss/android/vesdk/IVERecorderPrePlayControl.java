package com.ss.android.vesdk;

/**
 * The recorder's pre-play control.
 */
public interface IVERecorderPrePlayControl {
}
