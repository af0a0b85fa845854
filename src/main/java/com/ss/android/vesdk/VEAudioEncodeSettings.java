package com.ss.android.vesdk;

/**
 * Audio encoding settings of the recorder.
 */
public class VEAudioEncodeSettings {
}
