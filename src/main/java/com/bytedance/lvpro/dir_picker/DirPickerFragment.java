/*
 * Asks the user to pick a directory through the system document-tree picker and reports the
 * outcome to native code through one callback. onCreate launches the picker once. onActivityResult
 * turns the returned tree URI into a string, optionally takes a persistent read/write grant on it,
 * and reports code 1 with the URI or code 0 with an empty URI. A failed launch reports code 0 with
 * the exception message. After each report the fragment removes itself from its activity. The
 * launch goes through a hook wrapper that may block the real call.
 */
package com.bytedance.lvpro.dir_picker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.lvpro.jni_bridge.NativeProcedure;
import com.bytedance.lvpro.jni_bridge.NativeProxy;

public class DirPickerFragment extends Fragment {
    public static final String _pnsPageId = "KyohZy0qPCAoKCEwLWsgPz8hJ2soID0MHELIOSOCwvIiohZgElOx86Ky4pOwkhKSIhLCEn";
    private static final String TAG = "DirectoryPickerFragment";

    /**
     * Request code that onActivityResult matches. Results for any other code are ignored and leave
     * the fragment attached.
     */
    private static final int REQ_CODE = 8899;
    /**
     * Argument key. When it is absent, the result handler persists the grant.
     */
    private static final String ARG_PERSIST = "persistPermission";

    /**
     * Native callback. code is 1 on success and 0 otherwise, reason carries a launch error message
     * or is empty, and treeUri is empty unless a directory was picked. NativeProxy.create builds
     * the implementation, and the annotation names its module and procedure.
     */
    private interface INativeDirPickResult {
        @NativeProcedure(module = "material", name = "nativeOnDirPickResult")
        void OnResult(int code, String reason, String treeUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance skips launching so the picker is not opened twice. The pending
        // result still reaches onActivityResult.
        if (savedInstanceState != null) return;

        Bundle args = getArguments();
        boolean persist = (args != null) && args.getBoolean(ARG_PERSIST, true);

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Persistable and prefix grants let the tree URI be kept as a lasting grant and cover
        // documents beneath the chosen directory.
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

        try {
            startActivityForResultWithHook(this, intent, REQ_CODE, "dzBzEgAjS8/YVFkiQFyIcDwCzIBMU77bcWl2AVV0hOL8JNyVaXWFUtQ9N13YZikx");
        } catch (Exception e) {
            Log.e(TAG, "Failed to start ACTION_OPEN_DOCUMENT_TREE: " + e.getMessage());
            // Reports failure with the exception message as reason, so native code still gets an
            // answer when the picker never opens.
            NativeProxy.create(INativeDirPickResult.class).OnResult(0, e.getMessage(), "");
            safeRemoveSelf();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQ_CODE) return;

        boolean success = false;
        String treeUri = "";

        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                success = true;
                // Any non-null URI counts as success, even if persisting the grant below fails.
                treeUri = uri.toString();

                // persist read/write permission if requested
                int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                boolean persist = true;
                Bundle args = getArguments();
                if (args != null) persist = args.getBoolean(ARG_PERSIST, true);

                // takeFlags keeps only the read and write bits that the picker put on the returned
                // intent, which are the bits takePersistableUriPermission accepts. A missing
                // bundle or key means persist.
                if (persist) {
                    try {
                        if (getActivity() != null) {
                            getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                        }
                    } catch (SecurityException se) {
                        // A refused grant is only logged. The pick still reports success with its
                        // URI.
                        Log.w(TAG, "takePersistableUriPermission failed: " + se.getMessage());
                    }
                }
            }
        }

        // reason is always empty here. A cancelled pick or a missing URI reports code 0 with an
        // empty treeUri.
        NativeProxy.create(INativeDirPickResult.class).OnResult(success ? 1 : 0, "", treeUri);

        safeRemoveSelf();
    }

    /**
     * Uses commitAllowingStateLoss so removal also goes through after the activity has saved its
     * state. Any failure is logged and swallowed, so it cannot escape the lifecycle callback that
     * called it.
     */
    private void safeRemoveSelf() {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        } catch (Throwable t) {
            Log.e(TAG, "Failed to safeRemoveSelf: " + t.getMessage());
        }
    }

    /**
     * Routes the launch through the hook. If preInvoke intercepts, the picker is never started and
     * postInvoke is told false. Otherwise the real startActivityForResult runs and postInvoke is
     * told true. An exception from the real call skips postInvoke and reaches the caller's catch.
     */
    private static void startActivityForResultWithHook(DirPickerFragment fragment, Intent intent, int requestCode, String token) {
        HeliosApiHook hook = new HeliosApiHook();
        ExtraInfo methodInfo = new ExtraInfo(false, "(Landroid/content/Intent;I)V", token);
        Object[] inputs = {intent, requestCode};
        boolean hasInvoke = hook.preInvoke(11085, "com/bytedance/lvpro/dir_picker/DirPickerFragment", "startActivityForResult", fragment, inputs, "void", methodInfo).isIntercept();
        if (hasInvoke) {
            hook.postInvoke(null, 11085, "com/bytedance/lvpro/dir_picker/DirPickerFragment", "startActivityForResult", fragment, inputs, methodInfo, false);
            return;
        } else {
            fragment.startActivityForResult(intent, requestCode);
            hook.postInvoke(null, 11085, "com/bytedance/lvpro/dir_picker/DirPickerFragment", "startActivityForResult", fragment, inputs, methodInfo, true);
            return;
        }
    }
}
