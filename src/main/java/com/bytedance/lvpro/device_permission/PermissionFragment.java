package com.bytedance.lvpro.device_permission;

import android.app.Activity;

import com.bytedance.helios.apimonitor.permission.PermissionPopUpService;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.helios.statichook.api.ExtraInfo;
import com.bytedance.helios.statichook.api.HeliosApiHook;
import com.bytedance.lvpro.jni_bridge.NativeProcedure;
import com.bytedance.lvpro.jni_bridge.NativeProxy;

/**
 * A headless "worker" Fragment that handles a single permission request.
 * It delegates communication to a dedicated INativePermissionResult interface.
 */
public class PermissionFragment extends Fragment {
  // ===================================================================================
  // Lifecycle
  // ===================================================================================

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Restored after a configuration change (e.g., rotation): the arguments come back with the
    // fragment and the pending request's result is delivered to this instance, so it waits for
    // onRequestPermissionsResult, which reports to native.
    if (savedInstanceState != null) {
      return;
    }

    // The arguments must carry a non-empty permission under ARG_PERMISSION. Otherwise the fragment
    // removes itself without requesting anything and without calling native.
    Bundle args = getArguments();
    if (args == null) {
      Log.e(TAG, "No arguments provided, destroying fragment.");
      selfDestroy();
      return;
    }

    String permission = args.getString(ARG_PERMISSION);
    if (permission == null || permission.isEmpty()) {
      Log.e(TAG, "Permission argument is missing, destroying fragment.");
      selfDestroy();
      return;
    }

    // Exactly one permission is requested, so grantResults[0] in the result callback belongs to
    // it.
    requestPermissionsHooked(this, new String[]{permission}, REQ_CODE,
        "dzBzEgAjS8/YVFkiQFyIcDwCzIBMX7rtYmVKGlV0x8/4phOAGObwXDyd1CAxtzuvB63EgWnhXv8=");
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (getActivity() != null) {
      PermissionPopUpService.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }
    // Results with other request codes are ignored, and the fragment stays attached.
    if (requestCode == REQ_CODE) {
      String permission = getArguments() != null ? getArguments().getString(ARG_PERMISSION) : "";
      // An empty grantResults array counts as denied.
      boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      
      Log.d(TAG, "Permission '" + permission + "' request finished. Granted: " + isGranted);

      // Create a proxy for the INativePermissionResult interface and deliver the result.
      INativePermissionResult proxy = NativeProxy.create(INativePermissionResult.class);
      // The result is delivered to native before the fragment removes itself.
      proxy.onResult(isGranted);

      selfDestroy();
    }
  }

  /**
   * Removes the fragment from the FragmentManager, causing it to be destroyed.
   */
  private void selfDestroy() {
    // Skipped when the fragment is detached or the activity is finishing. commitAllowingStateLoss
    // lets removal go ahead even after state has been saved, as on the restore path in onCreate.
    Activity activity = getActivity();
    if (activity != null && !activity.isFinishing()) {
      activity.getFragmentManager()
          .beginTransaction()
          .remove(this)
          .commitAllowingStateLoss();
    }
  }

  /**
   * Wraps requestPermissions with the API hook, passing the same id, class, method and args to
   * preInvoke and postInvoke. If preInvoke intercepts, the system request is never made and
   * postInvoke gets false. Otherwise the request is made first and postInvoke gets true.
   */
  private static void requestPermissionsHooked(PermissionFragment obj_this, String[] permissions, final int requestCode, final String _pnsPageId) {
    HeliosApiHook heliosApiHook = new HeliosApiHook();
    Object[] args = new Object[]{permissions, requestCode};
    final ExtraInfo extraInfo = new ExtraInfo(false, "([Ljava/lang/String;I)V", _pnsPageId);
    if(heliosApiHook.preInvoke(102601,"com/bytedance/lvpro/device_permission/PermissionFragment","requestPermissions",obj_this,args,"void",extraInfo).isIntercept()){
      heliosApiHook.postInvoke(null, 102601, "com/bytedance/lvpro/device_permission/PermissionFragment", "requestPermissions", obj_this, args, extraInfo, false);
      return;
    }
    Activity host = obj_this.getActivity();
    if (host != null) {
      PermissionPopUpService.onRequestPermission(host, permissions, requestCode);
    }
    obj_this.requestPermissions(permissions,requestCode);
    heliosApiHook.postInvoke(null,102601,"com/bytedance/lvpro/device_permission/PermissionFragment","requestPermissions",obj_this,args,extraInfo,true);
  }

  /**
   * A dedicated private interface for communication with the native layer.
   */
  private interface INativePermissionResult {
    /**
     * Delivers the permission request result to native code.
     *
     * @param isGranted true if the permission was granted, false otherwise.
     */
    @NativeProcedure(module = "infra", name = "onRequestPermissionResult")
    void onResult(boolean isGranted);
  }

  public static final String _pnsPageId = "KyohZy0qPCAoKCEwLWsgPz8hJ2soLDk6KyATOSHELIOSohJSw/OiY8JmscLD0+ITY/ICA9DjctLiI2JjE=";

  // ===================================================================================
  // Constants
  // ===================================================================================

  private static final String TAG = "PermissionFragment";
  private static final String ARG_PERMISSION = "permission";
  /**
   * Only this code is matched in onRequestPermissionsResult.
   */
  private static final int REQ_CODE = 9999;
}
