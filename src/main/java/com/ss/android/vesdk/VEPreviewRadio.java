package com.ss.android.vesdk;

/**
 * Aspect ratios of the preview.
 */
public enum VEPreviewRadio {
    RADIO_9_16, RADIO_3_4, RADIO_1_1, RADIO_FULL
}
