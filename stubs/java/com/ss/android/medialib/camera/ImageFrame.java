package com.ss.android.medialib.camera;

/**
 * Stands in for the media library's picture frame (not served).
 */
public class ImageFrame {
}
