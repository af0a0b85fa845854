package com.ss.android.vesdk.audio;

/**
 * Consumer of captured audio.
 */
public interface VEAudioCaptureListener {
}
