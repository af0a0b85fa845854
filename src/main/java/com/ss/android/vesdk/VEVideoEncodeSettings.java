package com.ss.android.vesdk;

/**
 * Video encoding settings of the recorder.
 */
public class VEVideoEncodeSettings {
}
