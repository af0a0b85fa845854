/*
 * Binds the sandbox_activity_mock_network layout: two buttons, two check boxes, two edit texts and
 * two result text views inside a LinearLayout root. inflate creates the tree and hands it to bind.
 * bind resolves all eight children by id in a fixed order and throws, naming the first id missing.
 */
package com.jalnemex.debug.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnemex.debug.R;

/**
 * Eight public, final, non-null view fields plus the private root. The constructor is private, so
 * every instance has passed bind's checks.
 */
public final class SandboxActivityMockNetworkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnExecute;

  @NonNull
  public final Button btnExecuteDirectCall;

  @NonNull
  public final CheckBox cbCallInCpp;

  @NonNull
  public final CheckBox cbOkhttp;

  @NonNull
  public final EditText etDirectPayload;

  @NonNull
  public final EditText etPayload;

  @NonNull
  public final TextView tvDirectResult;

  @NonNull
  public final TextView tvResult;

  private SandboxActivityMockNetworkBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnExecute, @NonNull Button btnExecuteDirectCall,
      @NonNull CheckBox cbCallInCpp, @NonNull CheckBox cbOkhttp,
      @NonNull EditText etDirectPayload, @NonNull EditText etPayload,
      @NonNull TextView tvDirectResult, @NonNull TextView tvResult) {
    this.rootView = rootView;
    this.btnExecute = btnExecute;
    this.btnExecuteDirectCall = btnExecuteDirectCall;
    this.cbCallInCpp = cbCallInCpp;
    this.cbOkhttp = cbOkhttp;
    this.etDirectPayload = etDirectPayload;
    this.etPayload = etPayload;
    this.tvDirectResult = tvDirectResult;
    this.tvResult = tvResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind was given, the parent of all eight bound views.
    return rootView;
  }

  @NonNull
  public static SandboxActivityMockNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching. The caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SandboxActivityMockNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only informs the layout params. The addView
    // below attaches the root once, and needs parent to be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.sandbox_activity_mock_network, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SandboxActivityMockNetworkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Up to eight lookups run in the order the fields are declared, and id is reassigned before
    // each. If both buttons and cb_call_in_cpp exist but cb_okhttp does not, id ends as
    // R.id.cb_okhttp and the other four views are not searched.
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

      id = R.id.cb_call_in_cpp;
      CheckBox cbCallInCpp = ViewBindings.findChildViewById(rootView, id);
      if (cbCallInCpp == null) {
        break missingId;
      }

      id = R.id.cb_okhttp;
      CheckBox cbOkhttp = ViewBindings.findChildViewById(rootView, id);
      if (cbOkhttp == null) {
        break missingId;
      }

      id = R.id.et_direct_payload;
      EditText etDirectPayload = ViewBindings.findChildViewById(rootView, id);
      if (etDirectPayload == null) {
        break missingId;
      }

      id = R.id.et_payload;
      EditText etPayload = ViewBindings.findChildViewById(rootView, id);
      if (etPayload == null) {
        break missingId;
      }

      id = R.id.tv_direct_result;
      TextView tvDirectResult = ViewBindings.findChildViewById(rootView, id);
      if (tvDirectResult == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      // Reached only after all eight views are found. The cast still throws ClassCastException if
      // the root is not a LinearLayout.
      return new SandboxActivityMockNetworkBinding((LinearLayout) rootView, btnExecute,
          btnExecuteDirectCall, cbCallInCpp, cbOkhttp, etDirectPayload, etPayload, tvDirectResult,
          tvResult);
    }
    // Converts the missing view's id into a resource name of the form package:id/entry for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
