/*
 * Binds the sandbox_activity_mock_system_api layout: two buttons, two edit texts and three text
 * views under a LinearLayout root. inflate creates the tree and passes it to bind. bind finds the
 * seven children by id in sequence and either builds the binding or throws with the name of the
 * first absent child.
 */
package com.jalnemex.debug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnemex.debug.R;

/**
 * All seven view fields are public, final and non-null. Instances come only from bind, through the
 * private constructor.
 */
public final class SandboxActivityMockSystemApiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnExecute;

  @NonNull
  public final Button btnExecuteDirectCall;

  @NonNull
  public final EditText etDfid;

  @NonNull
  public final EditText etPayload;

  @NonNull
  public final TextView tvDirectCallResult;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvSystemApi;

  private SandboxActivityMockSystemApiBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnExecute, @NonNull Button btnExecuteDirectCall, @NonNull EditText etDfid,
      @NonNull EditText etPayload, @NonNull TextView tvDirectCallResult,
      @NonNull TextView tvResult, @NonNull TextView tvSystemApi) {
    this.rootView = rootView;
    this.btnExecute = btnExecute;
    this.btnExecuteDirectCall = btnExecuteDirectCall;
    this.etDfid = etDfid;
    this.etPayload = etPayload;
    this.tvDirectCallResult = tvDirectCallResult;
    this.tvResult = tvResult;
    this.tvSystemApi = tvSystemApi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind received, which holds the seven bound views.
    return rootView;
  }

  @NonNull
  public static SandboxActivityMockSystemApiBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds an unattached tree with no parent, so no parent-derived layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SandboxActivityMockSystemApiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps attaching explicit. A null parent with
    // attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.sandbox_activity_mock_system_api, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SandboxActivityMockSystemApiBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id always names the lookup in progress. If btn_execute, btn_execute_direct_call and et_dfid
    // are found but et_payload is not, the block exits with id set to R.id.et_payload and the last
    // three views are skipped.
    missingId: {
      id = R.id.btn_execute;
      Button btnExecute = ViewBindings.findChildViewById(rootView, id);
      if (btnExecute == null) {
        break missingId;
      }

      id = R.id.btn_execute_direct_call;
      Button btnExecuteDirectCall = ViewBindings.findChildViewById(rootView, id);
      if (btnExecuteDirectCall == null) {
        break missingId;
      }

      id = R.id.et_dfid;
      EditText etDfid = ViewBindings.findChildViewById(rootView, id);
      if (etDfid == null) {
        break missingId;
      }

      id = R.id.et_payload;
      EditText etPayload = ViewBindings.findChildViewById(rootView, id);
      if (etPayload == null) {
        break missingId;
      }

      id = R.id.tv_direct_call_result;
      TextView tvDirectCallResult = ViewBindings.findChildViewById(rootView, id);
      if (tvDirectCallResult == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tv_system_api;
      TextView tvSystemApi = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemApi == null) {
        break missingId;
      }

      // All seven lookups succeeded by this point. The root must also be a LinearLayout, or this
      // cast throws ClassCastException.
      return new SandboxActivityMockSystemApiBinding((LinearLayout) rootView, btnExecute,
          btnExecuteDirectCall, etDfid, etPayload, tvDirectCallResult, tvResult, tvSystemApi);
    }
    // Looks up the name of the failing id, so the thrown message identifies which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
