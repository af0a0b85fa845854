package com.ss.android.vesdk;

/**
 * Camera settings handed to the recorder.
 */
public class VECameraSettings {
}
