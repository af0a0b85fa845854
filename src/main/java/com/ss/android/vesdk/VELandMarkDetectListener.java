package com.ss.android.vesdk;

/**
 * Listener of landmark detection.
 */
public interface VELandMarkDetectListener {
}
