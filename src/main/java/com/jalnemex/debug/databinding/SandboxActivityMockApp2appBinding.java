/*
 * Binds the sandbox_activity_mock_app2app layout: two buttons, two edit texts and a result text
 * view under a LinearLayout root. Callers either inflate the layout, which then calls bind, or
 * pass an existing tree to bind. bind checks all five children and throws on the first one absent.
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
 * Holds five public, final, non-null view references. Since the constructor is private, every
 * instance is checked by bind first.
 */
public final class SandboxActivityMockApp2appBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnExecute;

  @NonNull
  public final Button btnExecuteDirectCall;

  @NonNull
  public final EditText etDirectPayload;

  @NonNull
  public final EditText etPayload;

  @NonNull
  public final TextView tvDirectResult;

  private SandboxActivityMockApp2appBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnExecute, @NonNull Button btnExecuteDirectCall,
      @NonNull EditText etDirectPayload, @NonNull EditText etPayload,
      @NonNull TextView tvDirectResult) {
    this.rootView = rootView;
    this.btnExecute = btnExecute;
    this.btnExecuteDirectCall = btnExecuteDirectCall;
    this.etDirectPayload = etDirectPayload;
    this.etPayload = etPayload;
    this.tvDirectResult = tvDirectResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout given to bind, which contains all five bound children.
    return rootView;
  }

  @NonNull
  public static SandboxActivityMockApp2appBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SandboxActivityMockApp2appBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so any addView happens exactly once. When attachToParent
    // is true, parent must not be null, otherwise addView throws NullPointerException.
    View root = inflater.inflate(R.layout.sandbox_activity_mock_app2app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SandboxActivityMockApp2appBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Five searches run in declaration order and id tracks the current one. If btn_execute and
    // btn_execute_direct_call exist but et_direct_payload does not, the break leaves id at
    // R.id.et_direct_payload and the remaining lookups are skipped.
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

      // All five views are known to be non-null here. The root still has to be a LinearLayout, or
      // the cast throws ClassCastException.
      return new SandboxActivityMockApp2appBinding((LinearLayout) rootView, btnExecute,
          btnExecuteDirectCall, etDirectPayload, etPayload, tvDirectResult);
    }
    // Looks up the resource name for the id that broke out, so the message names the absent view
    // instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
