package com.ss.android.vesdk.listener;

/**
 * Listener of digital-human speech analysis.
 */
public interface VEDigitalManAudioInfoListener {
}
