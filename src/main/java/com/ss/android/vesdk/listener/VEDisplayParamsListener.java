package com.ss.android.vesdk.listener;

/**
 * Listener of the display parameters.
 */
public interface VEDisplayParamsListener {
}
