/*
 * Static entry points for live photos. Each method here returns a fixed result without using its
 * arguments: false for the checks, null for decode and -1 for encode. The decode overloads without
 * saveImage pass true to the overload that takes it.
 */
package com.ss.android.vesdk.livephoto;

import android.content.Context;
import android.net.Uri;

public class VELivePhotoUtils {

    /**
     * Returns null.
     */
    private static IVELivePhotoHelper create() {
        return null;
    }

    public static boolean isDeviceSupportLivePhoto(Context context) {
        return false;
    }

    public static VELivePhoto decode(Context context, Uri uri,
                                     Uri image, Uri video) {
        // Delegates with saveImage true, so its result is whatever the five-argument overload
        // returns.
        return decode(context, uri, image, video, true);
    }

    public static VELivePhoto decode(Context context, Uri uri,
                                     Uri image, Uri video, boolean saveImage) {
        return null;
    }

    public static VELivePhoto decode(String uri, String image, String video){
        return decode(uri, image, video, true);
    }

    /**
     * Returns null whatever paths or flag are given.
     */
    public static VELivePhoto decode(String livephoto_path, String image_path, String video_path, boolean saveImage) {
        return null;
    }

    /**
     * Returns -1 for any input.
     */
    public static int encode(VELivePhoto livePhoto, String output) {
        return -1;
    }

    public static boolean isLivePhoto(Context context, Uri uri) {
        return false;
    }

    public static boolean isLivePhoto(String path) {
        return false;
    }
}
