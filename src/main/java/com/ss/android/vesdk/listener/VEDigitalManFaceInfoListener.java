package com.ss.android.vesdk.listener;

/**
 * Listener of digital-human face detection.
 */
public interface VEDigitalManFaceInfoListener {
}
