package com.ss.android.vesdk;

/**
 * Microphone volume settings.
 */
public class VEVolumeParam {
}
