package com.ss.android.medialib.presenter;

/**
 * Stands in for the media library's sticker request callback (not served).
 */
public interface IStickerRequestCallback {
}
