package com.ss.android.vesdk;

/**
 * The recorder's scan control.
 */
public interface IVERecordScanControl {
}
