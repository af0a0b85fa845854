/*
 * A mutable size in pixels whose toString writes the width, an asterisk, then the height.
 */
package com.ss.android.vesdk;

/**
 * A width and height in pixels.
 */
public class VESize {
    public int width;
    public int height;

    public VESize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        // Example: width 720 and height 1280 give "720*1280".
        return width + "*" + height;
    }
}
