package com.ss.android.vesdk.model;

/**
 * Blend parameters of the display.
 */
public class VEBlendFrameParams {
}
