/*
 * Opens a content URI read-only and returns its raw file descriptor, or -1 on null input or any
 * failure.
 */
package com.bytedance.lvpro.file_picker;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

public final class FileUriFdBridge {
    private FileUriFdBridge() {
    }

    public static int openUriFileDescriptor(Context context, String uriText) {
        if (context == null || uriText == null) return -1;

        ParcelFileDescriptor pfd = null;
        try {
            Uri uri = Uri.parse(uriText);
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) return -1;
            // detachFd hands ownership of the descriptor to the caller, who must close it. The
            // close in finally then releases only the wrapper, not the returned descriptor.
            return pfd.detachFd();
        } catch (Throwable ignored) {
            return -1;
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
