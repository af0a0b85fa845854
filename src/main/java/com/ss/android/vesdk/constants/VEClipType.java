package com.ss.android.vesdk.constants;

/**
 * Kinds of clip; native code reads a clip's kind by its ordinal.
 */
public enum VEClipType {
    VIDEO, AUDIO, IMAGE
}
