package com.ss.android.vesdk.livephoto;

/**
 * Decoder and encoder of live photos on a device that supports them.
 */
public interface IVELivePhotoHelper {
}
