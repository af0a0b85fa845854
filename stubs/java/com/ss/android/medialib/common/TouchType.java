package com.ss.android.medialib.common;

/**
 * Stands in for the media library's touch event types (not served).
 */
public interface TouchType {
}
