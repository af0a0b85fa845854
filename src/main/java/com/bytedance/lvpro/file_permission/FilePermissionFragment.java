/*
 * Checks the media read permissions for the running Android version, requests them if needed, then
 * reports one granted flag to native code and removes itself. onCreate removes itself without
 * reporting when the host is missing or finishing. It reports false when the permission list is
 * empty and true when all are already held. Otherwise it requests them through a hook wrapper, and
 * onRequestPermissionsResult reports the outcome. Every result is forwarded to
 * PermissionPopUpService, but only this fragment's request code is handled further.
 */
package com.bytedance.lvpro.file_permission;

import android.Manifest;
import android.app.Activity;

import com.bytedance.helios.apimonitor.permission.PermissionPopUpService;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.lvpro.jni_bridge.NativeProcedure;
import com.bytedance.lvpro.jni_bridge.NativeProxy;

public class FilePermissionFragment extends Fragment {
    public static final String _pnsPageId = "KyohZy0qPCAoKCEwLWsgPz8hJ2sqICM2FzUpOyI6HELIOSOzYlJiF9DiwgLB82OiglOjw6JysKOy40JSAiPQ==";
    private static final String TAG = "MediaPermissionFragment";
    /**
     * Request code that onRequestPermissionsResult matches before reporting.
     */
    private static final int REQ_CODE = 9998;

    /**
     * Native callback that receives true only when every requested permission is held or granted.
     */
    private interface INativePermissionResult {
        @NativeProcedure(module = "generalbiz", name = "onRequestMediaPermissionResult")
        void onResult(boolean granted);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance asks for nothing: the pending request's result is delivered to it,
        // and onRequestPermissionsResult reports to native.
        if (savedInstanceState != null) {
            return;
        }

        Activity activity = getActivity();
        // No report is sent on this path. selfDestroy also returns early here, because it applies
        // the same null and finishing check.
        if (activity == null || activity.isFinishing()) {
            selfDestroy();
            return;
        }

        String[] permissions = getRequiredFilePermissions();
        if (permissions.length == 0) {
            NativeProxy.create(INativePermissionResult.class).onResult(false);
            selfDestroy();
            return;
        }

        // When everything is already held, no dialog is shown and native code hears true at once.
        if (hasAllPermissions(activity, permissions)) {
            Log.d(TAG, "Media permissions already granted.");
            NativeProxy.create(INativePermissionResult.class).onResult(true);
            selfDestroy();
            return;
        }

        Log.d(TAG, "Requesting media permissions, sdk=" + Build.VERSION.SDK_INT);
        requestPermissionsWithHook(this, permissions, REQ_CODE, "dzBzEgAjS8/YVFkiQFyIcDwCzIBOU6DhXnBwGF1v2dVCZUX0+l2jPQIj2STC5CABjsqWLkC0vX/tbA==");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (getActivity() != null) {
          // Forwarded before the request-code check, so the service sees results for any code
          // delivered to this fragment.
          PermissionPopUpService.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
        }
        if (requestCode != REQ_CODE) {
            return;
        }
        // An empty result array, as delivered when a request is interrupted, counts as denied.
        // Otherwise one denial makes the whole result false. Example: {GRANTED, DENIED, GRANTED}
        // yields false.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        Log.d(TAG, "Media permission request finished. Granted: " + granted);
        NativeProxy.create(INativePermissionResult.class).onResult(granted);
        selfDestroy();
    }

    private static String[] getRequiredFilePermissions() {
        // From Android 13, reading shared media uses separate image, video and audio permissions.
        // Older versions use the single external-storage read permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[] {
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,
            };
        }
        return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
    }

    /**
     * Returns false at the first permission not held, so an empty array yields true.
     */
    private static boolean hasAllPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when the activity is null or finishing. commitAllowingStateLoss lets the
     * removal commit after state has been saved.
     */
    private void selfDestroy() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * If preInvoke intercepts, the real permission request is skipped and postInvoke gets false.
     * Otherwise PermissionPopUpService is told about the request first, when a host exists, then
     * the real request runs and postInvoke gets true.
     */
    private static void requestPermissionsWithHook(FilePermissionFragment fragment, String[] permissions, int requestCode, String token) {
        HeliosApiHook hook = new HeliosApiHook();
        ExtraInfo methodInfo = new ExtraInfo(false, "([Ljava/lang/String;I)V", token);
        Object[] inputs = {permissions, requestCode};
        boolean hasInvoke = hook.preInvoke(102601, "com/bytedance/lvpro/file_permission/FilePermissionFragment", "requestPermissions", fragment, inputs, "void", methodInfo).isIntercept();
        if (hasInvoke) {
            hook.postInvoke(null, 102601, "com/bytedance/lvpro/file_permission/FilePermissionFragment", "requestPermissions", fragment, inputs, methodInfo, false);
            return;
        } else {
            Activity host = fragment.getActivity();
            if (host != null) {
              PermissionPopUpService.onRequestPermission(host, permissions, requestCode);
            }
            fragment.requestPermissions(permissions, requestCode);
            hook.postInvoke(null, 102601, "com/bytedance/lvpro/file_permission/FilePermissionFragment", "requestPermissions", fragment, inputs, methodInfo, true);
            return;
        }
    }
}
