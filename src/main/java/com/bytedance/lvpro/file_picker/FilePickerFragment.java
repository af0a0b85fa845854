/*
 * Opens a system picker for files or gallery media and hands the picked items to native code as
 * one array. Arguments choose the mode, multiple selection and path resolution. onCreate builds
 * either a photo-picker or an open-document intent and launches it through a hook wrapper. If that
 * launch throws, it launches a plain open-document request instead. onActivityResult walks the
 * returned URIs, tries to take persistent read access, turns each URI into a row with
 * FileUriResolver, reports all rows and removes the fragment. resolvePath is the state that
 * carries from onCreate to the result.
 */
package com.bytedance.lvpro.file_picker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.lvpro.jni_bridge.NativeProcedure;
import com.bytedance.lvpro.jni_bridge.NativeProxy;

import java.util.ArrayList;
import java.util.List;

public class FilePickerFragment extends Fragment {
    public static final String _pnsPageId = "KyohZy0qPCAoKCEwLWsgPz8hJ2sqICM2FzHELIOSUlKiQ2OmsKICM2GCwvIiohDjctLiI2JjE=";
    public static final String ARG_PICK_MODE = "pickMode";
    public static final String ARG_PICK_MULTIPLE = "pickMultiple";
    public static final String ARG_PICK_RESOLVE_PATH = "pickResolvePath";

    /**
     * Pick modes. Values at or above MODE_GALLERY_IMAGE qualify for the photo picker, so their
     * numeric order matters.
     */
    public static final int MODE_FILE = 0;
    public static final int MODE_GALLERY = 1;
    public static final int MODE_GALLERY_IMAGE = 2;
    public static final int MODE_GALLERY_VIDEO = 3;

    private static final int REQ_CODE = 8888;

    /**
     * Native callback. uris holds one String[] row per resolved item and is empty on cancel, on
     * failure or when nothing resolves.
     */
    private interface INativeFilePickResult {
        @NativeProcedure(module = "material", name = "nativeOnFilePickResult")
        void OnResult(Object[] uris);
    }

    private boolean resolvePath = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Read before the restore check, so a recreated fragment still resolves paths as requested
        // when the pending result arrives.
        resolvePath = (args != null) && args.getBoolean(ARG_PICK_RESOLVE_PATH, false);
        if (savedInstanceState != null) return;

        int mode = (args != null) ? args.getInt(ARG_PICK_MODE, MODE_FILE) : MODE_FILE;
        boolean multiple = (args != null) && args.getBoolean(ARG_PICK_MULTIPLE, false);

        // The photo picker is used only on Android 13 and later and only for the image and video
        // gallery modes. MODE_FILE, MODE_GALLERY and older versions use the document picker.
        boolean useNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mode >= MODE_GALLERY_IMAGE;
        Intent intent;
        if (useNewApi) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            if (mode == MODE_GALLERY_VIDEO) {
                intent.setType("video/*");
            } else if (mode == MODE_GALLERY_IMAGE) {
                intent.setType("image/*");
            } else {
                intent.setType("*/*");
            }
            // Multiple selection in the photo picker is capped at 100 items.
            if (multiple) intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 100);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The openable category limits results to content that can be opened as a stream, and
            // EXTRA_LOCAL_ONLY asks for items stored on the device.
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            if (mode == MODE_GALLERY) {
                // Accepts any type in setType, then narrows to image, video and audio through
                // EXTRA_MIME_TYPES.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*", "audio/*"});
            } else if (mode == MODE_GALLERY_IMAGE) {
                intent.setType("image/*");
            } else if (mode == MODE_GALLERY_VIDEO) {
                intent.setType("video/*");
            } else {
                intent.setType("*/*");
            }
            if (multiple) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResultWithHook(this, intent, REQ_CODE, "dzBzEgAjS8/YVFkiQFyIcDwCzIBOU6DhXnB8CVtj2IiGH/ZzS1nwMDjTVlpanYHTwew=");
        } catch (Exception e) {
            // Fallback: OPEN_DOCUMENT for single selection
            Intent fallback = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            // Ignores the requested mode and multiple flag, and accepts any type.
            fallback.addCategory(Intent.CATEGORY_OPENABLE);
            fallback.setType("*/*");
            fallback.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResultWithHook(this, fallback, REQ_CODE, "dzBzEgAjS8/YVFkiQFyIcDwCzIBOU6DhXnB8CVtj2IiGH/ZzS1nwMDjTVlpanYHTwew=");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_CODE) return;
        List<Object> rows = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            Activity act = getActivity();
            // Multiple selections arrive as ClipData, which is checked first. A single pick may
            // arrive only through getData.
            if (data.getClipData() != null) {
                int n = data.getClipData().getItemCount();
                for (int i = 0; i < n; i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    handleUri(act, uri, rows);
                }
            } else if (data.getData() != null) {
                handleUri(act, data.getData(), rows);
            }
        }
        // Native code is called even when nothing was picked, with an empty array.
        NativeProxy.create(INativeFilePickResult.class).OnResult(rows.toArray(new Object[0]));
        if (getActivity() != null) {
            getActivity().getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Skips a null context or URI. Taking persistent read access is best effort and its failure is
     * ignored. Items for which the resolver returns null are dropped.
     */
    private void handleUri(Context ctx, Uri uri, List<Object> rows) {
        if (ctx == null || uri == null) return;
        try {
            ctx.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception ignored) {}
        String[] row = FileUriResolver.resolvePickedItem(ctx, uri, resolvePath);
        if (row == null) return;
        rows.add(row);
    }

    /**
     * If preInvoke intercepts, the picker is not started and postInvoke gets false. Otherwise the
     * real startActivityForResult runs and postInvoke gets true.
     */
    private static void startActivityForResultWithHook(FilePickerFragment fragment, Intent intent, int requestCode, String token) {
        HeliosApiHook hook = new HeliosApiHook();
        ExtraInfo methodInfo = new ExtraInfo(false, "(Landroid/content/Intent;I)V", token);
        Object[] inputs = {intent, requestCode};
        boolean hasInvoke = hook.preInvoke(11085, "com/bytedance/lvpro/file_picker/FilePickerFragment", "startActivityForResult", fragment, inputs, "void", methodInfo).isIntercept();
        if (hasInvoke) {
            hook.postInvoke(null, 11085, "com/bytedance/lvpro/file_picker/FilePickerFragment", "startActivityForResult", fragment, inputs, methodInfo, false);
            return;
        } else {
            fragment.startActivityForResult(intent, requestCode);
            hook.postInvoke(null, 11085, "com/bytedance/lvpro/file_picker/FilePickerFragment", "startActivityForResult", fragment, inputs, methodInfo, true);
            return;
        }
    }
}
