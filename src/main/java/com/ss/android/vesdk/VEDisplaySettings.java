package com.ss.android.vesdk;

/**
 * Display settings of the preview.
 */
public class VEDisplaySettings {
}
